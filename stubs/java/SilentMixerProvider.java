/*
 * Supplies one mixer whose output lines count the frames written and sleep as long as they would
 * take to play at the line's rate (17640 bytes of 16-bit stereo at 44100 Hz is 4410 frames, 100
 * ms), keeping no sound.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, for the tests on machines that have none: one mixer whose output
 * lines take the samples at the pace a card plays them, and drop them. With it, the phone's media
 * players open as on a PC with sound. Registered in META-INF/services beside it.
 */
public class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info mixerInfo = new Mixer.Info("Silent", "stand-in", "plays nothing", "1") {
    };

    static final AudioFormat cardFormat = new AudioFormat(44100, 16, 2, true, false);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {mixerInfo};
    }

    /**
     * Ignores info and builds a new mixer on each call, whereas MixerProvider.getMixer throws
     * IllegalArgumentException for an info it does not supply.
     */
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class}, new Part(true));
    }

    /** The mixer, or one of its lines. */
    static class Part implements InvocationHandler {
        final boolean mixer;
        AudioFormat format = cardFormat;
        boolean open;
        boolean running;
        long frames;

        Part(boolean mixer) {
            this.mixer = mixer;
        }

        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, format);
            if (name.equals("getMixerInfo")) return mixerInfo;
            if (name.equals("getLineInfo")) return lineInfo;
            if (name.equals("isLineSupported")) return SourceDataLine.class.isAssignableFrom(((Line.Info) args[0]).getLineClass());
            if (name.equals("getSourceLineInfo")) return new Line.Info[] {lineInfo};
            if (name.equals("getTargetLineInfo")) return new Line.Info[0];
            if (name.equals("getSourceLines") || name.equals("getTargetLines")) return new Line[0];
            if (name.equals("getLine")) {
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {SourceDataLine.class}, new Part(false));
            }
            if (name.equals("getControls")) return new Control[0];
            if (name.equals("getControl")) throw new IllegalArgumentException("no controls");
            if (name.equals("open")) {
                if (args != null && args.length > 0) format = (AudioFormat) args[0];
                open = true;
                return null;
            }
            if (name.equals("close")) open = false;
            if (name.equals("isOpen")) return mixer || open;
            if (name.equals("start")) running = true;
            if (name.equals("stop")) running = false;
            if (name.equals("isRunning") || name.equals("isActive")) return running;
            if (name.equals("getFormat")) return format;
            if (name.equals("getBufferSize") || name.equals("available")) return (int) format.getSampleRate() / 10 * format.getFrameSize();
            if (name.equals("write")) {
                int length = ((Integer) args[2]).intValue();
                frames += length / format.getFrameSize();
                Thread.sleep(1000L * length / format.getFrameSize() / (long) format.getSampleRate());
                return length;
            }
            if (name.equals("getFramePosition")) return (int) frames;
            if (name.equals("getLongFramePosition")) return frames;
            if (name.equals("getMicrosecondPosition")) return frames * 1000000 / (long) format.getSampleRate();
            if (name.equals("getLevel")) return (float) AudioSystem.NOT_SPECIFIED;
            if (name.equals("getMaxLines")) return AudioSystem.NOT_SPECIFIED;
            if (name.equals("hashCode")) return System.identityHashCode(self);
            if (name.equals("equals")) return self == args[0];
            if (name.equals("toString")) return mixerInfo.getName();
            Class type = method.getReturnType();
            return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) Integer.valueOf(0) : null;
        }
    }
}
