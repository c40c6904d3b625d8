/*
 * Keeps the game's shared static state: text in five languages, resource file names, slots for
 * images and level data, option settings, best scores, and the byte record that persists them.
 * Every label table holds one string per language in the order of languageCodes, so the current
 * text of any label is its entry at index language. load and save read and write the same 23-byte
 * record through readInt and writeInt, and reset clears only the progress and score fields.
 * drawBackground fills the screen in a colour chosen through Gfx.setColor.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all values here are shared by the whole program for as long as the
 * class is loaded.
 */
public final class GameData
{
	/**
	 * The position of a code here is the language number kept in language. Every label table below
	 * must keep five entries in this same order, or a lookup for a later language throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[] languageCodes =
	{
		"en",
		"fr",
		"de",
		"it",
		"es"
	};
	
	/**
	 * Parallel to languageCodes. load uses its length as the count of supported languages when it
	 * checks a stored language number.
	 */
	public final static String[] languageNames = 
	{
		// Note: this data never needs to be translated
		"English",
		"Français",
		"Deutsch",
		"Italiano",
		"Español"
	};
	
	/**
	 * Index into every label table, from 0 for English to 4 for Spanish. load takes it from byte 0
	 * of the saved record and save writes it back there.
	 */
	public static byte language = 0;
	
	/**
	 * Set only by load, when the stored language number is at or above the number of languages and
	 * GameBase.isLoaded() returns false. Nothing in this class clears it.
	 */
	public static boolean unsupportedLanguage = false;
	
	public final static String[] playLabels =
	{
		"Play",
		"Jouer",
		"Spielen",
		"Gioca",
		"Jugar"
	};
	
	public final static String[] scoresLabels =
	{
		"Scores",
		"Scores",
		"Punktestand",
		"Punteggi",
		"Resultados"
	};
	
	public final static String[] removeLabels =
	{
		"Remove",
		"Effacer",
		"Remove",
		"Remove",
		"Remove"
	};
	
	public final static String[] helpLabels =
	{
		"Help",
		"Aide",
		"Hilfe",
		"Aiuto",
		"Ayuda"
	};
	
	public final static String[] languageLabels =
	{
		"Language",
		"Langue",
		"Sprache",
		"Lingua",
		"Idioma"
	};
	
	public final static String[] soundLabels =
	{
		"Sound",
		"Son",
		"Sound",
		"Audio",
		"Sonido"
	};
	
	public final static String[] vibratorLabels =
	{
		"Vibrator",
		"Vibreur",
		"Vibration",
		"Vibratore",
		"Vibrador"
	};
	
	/**
	 * Same text in every slot. The table still needs five entries so that indexing by language
	 * works for each language.
	 */
	public final static String[] creditLabels =
	{
		"CreditZ",
		"CreditZ",
		"CreditZ",
		"CreditZ",
		"CreditZ"
	};
	
	public final static String[] quitLabels =
	{
		"Quit",
		"Quitter",
		"Beenden",
		"Esci",
		"Abandonar"
	};
	
	public final static String[] okLabels =
	{
		"OK",
		"OK",
		"OK",
		"OK",
		"Aceptar"
	};
	
	public final static String[] cancelLabels =
	{
		"Cancel",
		"Annuler",
		"Abbrechen",
		"Annulla",
		"Cancelar"
	};
	
	public final static String[] backLabels =
	{
		"Back",
		"Retour",
		"Zurück",
		"Indietro",
		"Atrás"
	};
	
	public final static String[] yesLabels =
	{
		"Yes",
		"Oui",
		"Ja",
		"Sì",
		"Sí"
	};
	
	public final static String[] noLabels =
	{
		"No",
		"Non",
		"Nein",
		"No",
		"No"
	};
	
	public final static String[] pleaseWaitLabels =
	{
		"Please wait",
		"Veuillez patienter",
		"Bitte warten",
		"Attendi",
		"Espera, por favor"
	};
	
	public final static String[] lowLabels =
	{
		"Low",
		"Bas",
		"Leise",
		"Basso",
		"Bajo"
	};
	
	public final static String[] normalLabels =
	{
		"Normal",
		"Normal",
		"Normal",
		"Normale",
		"Normal"
	};
	
	public final static String[] onLabels =
	{
		"On",
		"Activé",
		"Ein",
		"Attivato",
		"Activado"
	};
	
	public final static String[] offLabels =
	{
		"Off",
		"Désactivé",
		"Aus",
		"Disattivato",
		"Desactivado"
	};
	
	public final static String[] resetGameLabels =
	{
		"Reset game",
		"Réinitialiser la partie",
		"Spielstand löschen",
		"Ripristina il gioco",
		"Restablecer juego"
	};
	
	public final static String[] deleteSavesLabels =
	{
		"Do you really want to delete all your saves?",
		"Faut-il réellement effacer toutes les sauvegardes ?",
		"Möchtest du wirklich alle gespeicherten Spiele löschen?",
		"Eliminare tutti i dati salvati?",
		"¿Estás seguro que quieres borrar todos los datos?"
	};
	
	/**
	 * Three place labels, one for each of the bestScoreCount entries in bestScores.
	 */
	public final static String[] firstPlaceLabels =
	{
		"1st",
		"1er",
		"1.",
		"1°",
		"1º"
	};
	
	public final static String[] secondPlaceLabels =
	{
		"2nd",
		"2ème",
		"2.",
		"2°",
		"2º"
	};
	
	public final static String[] thirdPlaceLabels =
	{
		"3rd",
		"3ème",
		"3.",
		"3°",
		"3º"
	};

	
	public final static String[] freeMemoryLabels =
	{
		"Free some memory!",
		"Libère de la mémoire!",
		"Sorge für mehr Speicherplatz!",
		"Libera un pò di memoria!",
		"¡Libera algo de memoria!"
	};
	
	
	public final static String[] helpTextLabels =
	{
		"Press any key to move. You must hit all the balloons of each level in a limited time.",
		"Appuie sur n'importe quelle touche pour te déplacer. Il faut faire éclater les ballons de chaque niveau en temps limité.",
		"Drück zum Fortbewegen eine beliebige Taste. Du mußt alle Ballons auf jedem Level in einem bestimmten Zeitraum treffen.",
		"Premi un tasto qualsiasi per spostarti. Devi colpire tutti i palloni di ogni livello in un tempo limitato.",
		"Pulsa cualquier tecla para moverte. Tienes que darles a todos los globos de cada nivel en un tiempo determinado."
	};
	
	public final static String[] newGameLabels =
	{
		"New game",
		"Nouvelle partie",
		"Neues Spiel",
		"Nuovo gioco",
		"Juego nuevo"
	};
	
	public final static String[] savedGameLabels =
	{
		"Saved game",
		"Partie en cours",
		"Gespeichertes Spiel",
		"Gioco salvato",
		"Juego almacenado"
	};
	
	public final static String[] levelLabels =
	{
		"Level",
		"Niveau",
		"Level",
		"Livello",
		"Nivel"
	};
	
	public final static String[] optionsLabels = 
	{
		"Options",
		"Options",
		"Optionen",
		"Opzioni",
		"Opciones"
	};

	/**
	 * Three difficulty labels. The chosen setting is kept in difficulty and stored at byte 1 of
	 * the saved record.
	 */
	public final static String[] easyLabels =
	{
		"Easy",
		"facile",
		"Einfach",
		"Facile",
		"Fácil"
	};
	
	public final static String[] mediumLabels =
	{
		"Medium",
		"moyen",
		"Mittel",
		"Medio",
		"Medio"
	};
	
	public final static String[] difficultLabels =
	{
		"Difficult",
		"difficile",
		"Schwer",
		"Difficile",
		"Difícil"
	};
	
	public final static String[] loseLabels =
	{
		"You lose!",
		"Perdu",
		"Verloren!",
		"Hai perso!",
		"¡Has perdido!"
	};
	
	public final static String[] winLabels =
	{
		"You win!",
		"Gagné",
		"Gewonnen!",
		"Hai vinto!",
		"¡Has ganado!"
	};
	
	public final static String[] quitConfirmLabels =
	{
		"Do you want to quit?",
		"Veux-tu quitter ?",
		"Möchtest du das Spiel beenden?",
		"Uscire?",
		"¿Quieres abandonar?"
	};
	
	public final static String[] pauseLabels =
	{
		"Pause",
		"Pause",
		"Pause",
		"Pausa",
		"Pausa"
	};
	
	public final static String[] backToMenuLabels =
	{
		"Do you want to go back to the menu?",
		"Veux-tu revenir au menu ?",
		"Möchtest Du zurück ins Menü?",
		"Desideri tornare al menu?",
		"¿Quieres volver al menú?"
	};
	
	public final static String[] savedGameNotice =
	{
		"Your current game  and score will be saved.",
		"Ta partie en cours et ton score seront sauvegardés.",
		"Dein aktuelles Spiel und Dein Punktestand=werden gespeichert.",
		"Il gioco e il punteggio correnti verranno salvati.",
		"Tu partida y tu puntuación actual serán almacenadas."
	};
	
	public final static String[] quitPenaltyLabels =
	{
		"You haven't finished this level, quitting will cost you 100 points.",
		"Tu n'as pas=fini ce niveau, quitter te coûtera 100 points.",
		"Du hast diesen Level noch nicht beendet. Wenn Du jetzt beendest, verlierst Du 100 Punkte.",
		"Non hai terminato questo livello, se esci perderai 100 punti.",
		"No has terminado este nivel, si lo dejas ahora perderás 100 puntos."
	};
	
	public final static String[] scoreLabels =
	{
		"Score",
		"Score",
		"Punktestand",
		"Punteggio",
		"Puntuación"
	};
	
	/**
	 * One identical string per language. Items are separated by a single '=' and sections by '=='.
	 */
	public final static String[] creditsText =
	{
		"Twin Spin=©Acme Mobile/Bright Games 2007==DEVELOPED BY=Studio Oak / Acme Mobile==DESIGNED BY=Bright Games==Studio Oak / Acme Mobile==PROJECT MANAGER=Anna Lee==ART DIRECTOR=Ben Cole==GAME DESIGNER=Carl Dunn==PROGRAMMERS=Dan Ford=Eve Grant==GRAPHIC ARTIST=Fay Hart==SOUND ARTIST=Gus Irwin==TESTER=Hal Judd==Bright Games==PROJECT MANAGER & GAME NAME DESIGNER=Ian Kemp==ART DIRECTOR, GAME & LEVEL DESIGNER=Jon Lake",
		"Twin Spin=©Acme Mobile/Bright Games 2007==DEVELOPED BY=Studio Oak / Acme Mobile==DESIGNED BY=Bright Games==Studio Oak / Acme Mobile==PROJECT MANAGER=Anna Lee==ART DIRECTOR=Ben Cole==GAME DESIGNER=Carl Dunn==PROGRAMMERS=Dan Ford=Eve Grant==GRAPHIC ARTIST=Fay Hart==SOUND ARTIST=Gus Irwin==TESTER=Hal Judd==Bright Games==PROJECT MANAGER & GAME NAME DESIGNER=Ian Kemp==ART DIRECTOR, GAME & LEVEL DESIGNER=Jon Lake",
		"Twin Spin=©Acme Mobile/Bright Games 2007==DEVELOPED BY=Studio Oak / Acme Mobile==DESIGNED BY=Bright Games==Studio Oak / Acme Mobile==PROJECT MANAGER=Anna Lee==ART DIRECTOR=Ben Cole==GAME DESIGNER=Carl Dunn==PROGRAMMERS=Dan Ford=Eve Grant==GRAPHIC ARTIST=Fay Hart==SOUND ARTIST=Gus Irwin==TESTER=Hal Judd==Bright Games==PROJECT MANAGER & GAME NAME DESIGNER=Ian Kemp==ART DIRECTOR, GAME & LEVEL DESIGNER=Jon Lake",
		"Twin Spin=©Acme Mobile/Bright Games 2007==DEVELOPED BY=Studio Oak / Acme Mobile==DESIGNED BY=Bright Games==Studio Oak / Acme Mobile==PROJECT MANAGER=Anna Lee==ART DIRECTOR=Ben Cole==GAME DESIGNER=Carl Dunn==PROGRAMMERS=Dan Ford=Eve Grant==GRAPHIC ARTIST=Fay Hart==SOUND ARTIST=Gus Irwin==TESTER=Hal Judd==Bright Games==PROJECT MANAGER & GAME NAME DESIGNER=Ian Kemp==ART DIRECTOR, GAME & LEVEL DESIGNER=Jon Lake",
		"Twin Spin=©Acme Mobile/Bright Games 2007==DEVELOPED BY=Studio Oak / Acme Mobile==DESIGNED BY=Bright Games==Studio Oak / Acme Mobile==PROJECT MANAGER=Anna Lee==ART DIRECTOR=Ben Cole==GAME DESIGNER=Carl Dunn==PROGRAMMERS=Dan Ford=Eve Grant==GRAPHIC ARTIST=Fay Hart==SOUND ARTIST=Gus Irwin==TESTER=Hal Judd==Bright Games==PROJECT MANAGER & GAME NAME DESIGNER=Ian Kemp==ART DIRECTOR, GAME & LEVEL DESIGNER=Jon Lake"
	};
	
	public final static String[] exclusivityLabels =
	{
		"exclusivity",
		"exclusivity",
		"exclusivity",
		"exclusivity",
		"exclusivity"
	};
	
	public final static String[] copyrightLabels =
	{
		"© Acme Mobile 2007",
		"© Acme Mobile 2007",
		"© Acme Mobile 2007",
		"© Acme Mobile 2007",
		"© Acme Mobile 2007"
	};
	
	public final static String[] partnershipLabels =
	{
		"in partnership with",
		"in partnership with",
		"in partnership with",
		"in partnership with",
		"in partnership with"
	};
	
    /**
     * Eighty-one names. Indexes 0 to 76 are the PNG images, matching the 77 slots of images and
     * the imageIds list below. Indexes 77 to 80 are the four .snd sounds listed in soundIds.
     */
    public final static String[] imageFileNames = 
    {
    	"arrow_down_left.png",
    	"arrow_down_right.png",
    	"arrow_right.png",
    	"arrow_up_left.png",
    	"arrow_up_right.png",
    	"bad_gray_ball.png",
    	"big_bad_gray_ball.png",
    	"big_black_circle.png",
    	"big_blue.png",
    	"black_circle.png",
    	"black_explosion.png",
    	"black_tile.png",
    	"blue_circle.png",
    	"bumper.png",
    	"bumper_big.png",
    	"diagonal_tile_1.png",
    	"diagonal_tile_2.png",
    	"diagonal_tile_3.png",
    	"diagonal_tile_4.png",
    	"explosion.png",
    	"explosion1.png",
    	"explosion2.png",
    	"explosion3.png",
    	"explosion4.png",
    	"globz_logo.png",
    	"gray_circle.png",
    	"green_ball_1.png",
    	"green_ball_2.png",
    	"green_ball_3.png",
    	"green_ball_4.png",
    	"green_ball_5.png",
    	"green_tile.png",
    	"infra.png",
    	"infra_logo.png",
    	"left_balls_icon.png",
    	"left_life_icon.png",
    	"life.png",
    	"light_green_tile.png",
    	"little2_bad_gray_ball.png",
    	"little_bad_gray_ball.png",
    	"little_blue_circle.png",
    	"little_red_circle.png",
    	"little_yellow_circle.png",
    	"logo_alcatel.png",
    	"pasta.png",
    	"pyramid.png",
    	"red_ball.png",
    	"red_big.png",
    	"red_circle.png",
    	"red_happy.png",
    	"red_hit.png",
    	"red_small.png",
    	"skeys.png",
    	"small_blue.png",
    	"timer.png",
    	"twinspin.png",
    	"very_big_black_circle.png",
    	"white_ball_1.png",
    	"white_ball_2.png",
    	"white_ball_3.png",
    	"white_ball_4.png",
    	"white_star_1.png",
    	"white_star_2.png",
    	"white_star_3.png",
    	"white_star_4.png",
    	"white_star_5.png",
    	"white_star_6.png",
    	"white_star_7.png",
    	"white_star_8.png",
    	"worlds.png",
    	"yellow_ball.png",
    	"yellow_big.png",
    	"yellow_circle.png",
    	"yellow_happy.png",
    	"yellow_hit.png",
    	"yellow_small.png",
    	"zz_logo.png",
    	"fin.snd",
    	"gagne.snd",
    	"perdu.snd",
    	"theme.snd"
    };

	// tables of all labels and of image and sound ids, never used afterwards
	static
	{
		String[][] allLabels =
		{
			playLabels, scoresLabels, removeLabels, helpLabels, languageLabels,
			soundLabels, vibratorLabels, creditLabels, quitLabels, okLabels,
			cancelLabels, backLabels, yesLabels, noLabels, pleaseWaitLabels,
			lowLabels, normalLabels, onLabels, offLabels, resetGameLabels,
			deleteSavesLabels, firstPlaceLabels, secondPlaceLabels,
			thirdPlaceLabels, freeMemoryLabels, helpTextLabels, newGameLabels,
			savedGameLabels, levelLabels, optionsLabels, easyLabels,
			mediumLabels, difficultLabels, loseLabels, winLabels,
			quitConfirmLabels, pauseLabels, backToMenuLabels, savedGameNotice,
			quitPenaltyLabels, scoreLabels, creditsText, exclusivityLabels,
			copyrightLabels, partnershipLabels
		};
		
		// Each id is the position of a PNG name in imageFileNames.
		int[] imageIds =
		{
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
			19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35,
			36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52,
			53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
			70, 71, 72, 73, 74, 75, 76
		};
		
		// Positions of the four .snd names, which follow the last image in imageFileNames.
		int[] soundIds =
		{
			77, 78, 79, 80
		};
	}
	
	/**
	 * One slot per PNG name, indexed like imageFileNames. Every slot starts null and this class
	 * never fills it.
	 */
	public static Image[] images = new Image[77];

    /**
     * Eighty-one rows, each null until assigned; this class only allocates the outer array.
     */
    public static byte[][] levelData = new byte[81][];
    
    /**
     * Fixed sequence of ids, each between 0 and 75.
     */
    public static final int[] levelOrder =
    {
    	13, 47, 51, 49, 50, 75, 71, 74, 73, 20, 21, 22, 23, 10,
    	8, 53, 39, 5, 38, 6, 70, 46, 13, 14, 57, 58, 59, 60,
    	26, 27, 28, 29, 30, 40, 12, 25, 41, 48, 42, 72, 9, 7,
    	56, 2, 4, 1, 3, 0, 61, 62, 63, 64, 65, 66, 67, 68, 36,
    	31, 37, 15, 16, 17, 18, 11, 45, 34, 35, 54
    };
    
	public static int scale = 10000;
    
	/**
	 * Small plain system font, obtained once when the class initializes.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM,
		Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	static
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}
	
	public final static int[] introDurations =
	{
		700, 3000, 3000, 3000, 3000, 0
	};
	
	/**
	 * Not part of the record written by save or read by load, so this setting is not persisted
	 * through it.
	 */
	public static boolean soundEnabled;

	/**
	 * Stores value big-endian in four bytes starting at offset, so 0x01020304 becomes 01, 02, 03,
	 * 04. The masks and byte casts keep each byte's eight bits, so -1 becomes four 0xFF bytes. The
	 * array needs at least offset + 4 bytes.
	 */
	private static void writeInt(int value, byte[] data, int offset)
	{
		data[offset] = (byte)((value & 0xFF000000) >> 24);
		data[offset + 1] = (byte)((value & 0x00FF0000) >> 16);
		data[offset + 2] = (byte)((value & 0x0000FF00) >> 8);
		data[offset + 3] = (byte)(value & 0x000000FF);
	}

	/**
	 * Inverse of writeInt: rebuilds a big-endian int from four bytes. Each byte is masked with
	 * 0xFF before shifting, because a Java byte is signed and would otherwise sign-extend over the
	 * higher bits. Four 0xFF bytes read back as -1.
	 */
	public static int readInt(byte[] data, int offset)
	{
		return ((int)(data[offset + 3] & 0xFF)) |
			(((int)(data[offset + 2] & 0xFF)) << 8) |
			(((int)(data[offset + 1] & 0xFF)) << 16) |
			(((int)(data[offset] & 0xFF)) << 24);
	}
	
	/**
	 * Setting stored at byte 1 of the record; load copies that byte as is.
	 */
	public static byte difficulty = 0;

	public static boolean vibratorOn;
	
	/**
	 * Fixes the number of best scores and so the record length. The scores take 4 bytes each from
	 * offset 11, so three of them end at byte 22 and the record needs 23 bytes.
	 */
	public static final int bestScoreCount = 3;
	
	public static int[] bestScores = new int[bestScoreCount];
	
	public static int getSaveVersion()
	{
		return 23;
	}
	
	/**
	 * Restores settings from a record laid out as: byte 0 language, byte 1 difficulty, byte 2
	 * vibrator flag, bytes 3 to 6 saved level, bytes 7 to 10 saved score, then bestScoreCount ints
	 * from byte 11. The buffer must hold at least 23 bytes. save writes the same layout, so the
	 * two must change together.
	 */
	public static void load(byte[] buffer)
	{
		language = buffer[0];
		
		// The stored value is kept even when it is out of range. Only the flag records that, and
		// only while GameBase reports it has not loaded.
		if(
			language >= languageNames.length &&
			!GameBase.isLoaded())
		{
			unsupportedLanguage = true;
		}
		
		difficulty = buffer[1];
		
		// Any nonzero byte counts as on; save only ever writes 1 or 0.
		vibratorOn = buffer[2] != 0;
		
		GameBase.savedLevel = readInt(buffer, 3);
		GameBase.savedScore = readInt(buffer, 7);
		
		for(int i = 0; i < bestScoreCount; i++)
		{
			// i << 2 is i * 4, giving offsets 11, 15 and 19 for the three scores.
			bestScores[i] = readInt(buffer, 11 + (i << 2));
		}
	}
	
	/**
	 * Writes the record described at load into buffer, which must hold at least 23 bytes. Bytes
	 * past the record are left untouched.
	 */
	public static void save(byte[] buffer)
	{
		buffer[0] = language;
		buffer[1] = difficulty;
		buffer[2] = (byte)(vibratorOn ? 1 : 0);
		
		writeInt(GameBase.savedLevel, buffer, 3);
		writeInt(GameBase.savedScore, buffer, 7);
		
		for(int i = 0; i < bestScoreCount; i++)
		{
			writeInt(bestScores[i], buffer, 11 + (i << 2));
		}
	}
	
	/**
	 * Marks the saved level and score as absent with -1 and zeroes every best score. Language,
	 * difficulty and the vibrator setting are left as they are, and no buffer is written here.
	 */
	public static void reset()
	{
		GameBase.savedLevel = -1;
		GameBase.savedScore = -1;

		for(int i = 0; i < bestScoreCount; i++)
		{
			bestScores[i] = 0;
		}
	}
	
	/**
	 * Sets the drawing colour through Gfx.setColor, passing num, y and color on unchanged. The
	 * fill below depends on that call coming first.
	 */
	public static void drawBackground(Graphics g, int num, int y, int color)
	{
		Gfx.setColor(g, num, y, color);
		
		// The fillRect uses the colour set above, and it covers the whole screen.
		g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
	}
}
