package unnamed;

import hpn.HappyNeuron;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The settings and the players' profiles and results, kept in one RecordStore record.
 */
public final class Preferences
{
	/**
	 * All settings live in record 1 of this store.
	 */
	private static final String storeName = "prefs";

	public int language = 0;
	public boolean askLanguage = true;
	public boolean soundOn = false;
	public int currentProfile = -1;

	// Per player: [0] 1 once in use, [1] the name (three letters 1..26, two digits each), [2] age,
	// [3] sex, [4] studies.
	public int[][] profileFields = new int[GameData.profileCount][5];
	// Per player, view 0 overall and views 1..5 the skills, in thousandths of a point.
	public int[][] profileScores = new int[GameData.profileCount][6];
	// The last ten results of each view, newest first, and how many of them are filled.
	public int[][][] scoreHistory = new int[GameData.profileCount][6][10];
	public int[][] historyCounts = new int[GameData.profileCount][6];
	// 10 until the player has finished that game once, 0 after.
	public int[][] unplayed = new int[GameData.profileCount][5];

	public Preferences()
	{
		for (int p = 0; p < GameData.profileCount; p++)
		{
			// 10101 unpacks to letters 1, 1, 1, read as "AAA".
			profileFields[p][1] = 10101;
			profileFields[p][2] = 30;
			for (int g = 0; g < unplayed[p].length; g++)
				unplayed[p][g] = 10;
		}
		load();
	}

	private void load()
	{
		try
		{
			// false: a missing store is not created; the exception keeps the defaults set by the
			// constructor.
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			try
			{
				if (store.getNumRecords() > 0)
					read(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			System.out.println("No preferences read: " + e);
		}
	}

	/**
	 * The fields must be read in exactly the order save writes them. An end of data part way
	 * through leaves the fields read so far changed.
	 */
	private void read(DataInputStream in) throws IOException
	{
		language = in.readInt();
		askLanguage = in.readBoolean();
		soundOn = in.readBoolean();
		currentProfile = in.readInt();
		for (int p = 0; p < GameData.profileCount; p++)
		{
			for (int i = 0; i < profileFields[p].length; i++)
				profileFields[p][i] = in.readInt();
			for (int v = 0; v < profileScores[p].length; v++)
			{
				profileScores[p][v] = in.readInt();
				historyCounts[p][v] = in.readInt();
				for (int i = 0; i < scoreHistory[p][v].length; i++)
					scoreHistory[p][v][i] = in.readInt();
			}
			for (int g = 0; g < unplayed[p].length; g++)
				unplayed[p][g] = in.readInt();
		}
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(language);
			out.writeBoolean(askLanguage);
			out.writeBoolean(soundOn);
			out.writeInt(currentProfile);
			for (int p = 0; p < GameData.profileCount; p++)
			{
				for (int i = 0; i < profileFields[p].length; i++)
					out.writeInt(profileFields[p][i]);
				for (int v = 0; v < profileScores[p].length; v++)
				{
					out.writeInt(profileScores[p][v]);
					out.writeInt(historyCounts[p][v]);
					for (int i = 0; i < scoreHistory[p][v].length; i++)
						out.writeInt(scoreHistory[p][v][i]);
				}
				for (int g = 0; g < unplayed[p].length; g++)
					out.writeInt(unplayed[p][g]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			try
			{
				// Record 1 is replaced. On a new store, the first record added gets id 1.
				if (store.getNumRecords() > 0)
					store.setRecord(1, data, 0, data.length);
				else
					store.addRecord(data, 0, data.length);
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			System.out.println("Preferences not saved: " + e);
		}
	}

	/**
	 * Puts the finished game's score at the front of the overall history and of the history of
	 * each skill the game trains, and sets each such view's points to the mean of its history.
	 */
	public void saveResult(GameScreen game)
	{
		int score = game.getScore();
		addScore(0, score);
		for (int i = 0; i < 5; i++)
		{
			// gameIndex selects the skillWeights row. For game 1, the row {5, 2, 0, 0, 3} updates
			// views 1, 2 and 5.
			if (GameData.skillWeights[game.gameIndex][i] > 0)
				addScore(i + 1, score);
		}
		// currentProfile must already be a valid player index; its default of -1 is not.
		unplayed[currentProfile][game.gameIndex] = 0;
		save();
	}

	private void addScore(int view, int score)
	{
		int[] history = scoreHistory[currentProfile][view];
		for (int i = history.length - 1; i > 0; i--)
			history[i] = history[i - 1];
		history[0] = score;
		// The count stops at 10, so the mean covers only filled entries. Scores 80000 and 60000
		// with a count of 2 give 70000.
		historyCounts[currentProfile][view] = Math.min(historyCounts[currentProfile][view] + 1, history.length);
		int sum = 0;
		for (int i = 0; i < historyCounts[currentProfile][view]; i++)
			sum += history[i];
		profileScores[currentProfile][view] = sum / historyCounts[currentProfile][view];
	}

	public int profileGrading(int profile, int score, int view)
	{
		// Only score matters here: 60000 gives 112 + 2 = 114, and any score of 75000 or more gives
		// 115.
		return 112 + Math.min(score / 25000, 3);
	}

	public void selectProfile(int profile)
	{
		currentProfile = profile;
		save();
	}

	public String profileName(int profile)
	{
		// A player slot not yet used shows lines[69] instead of a name.
		if (profileFields[profile][0] == 0)
			return HappyNeuron.instance.font.lines[69];
		int[] letters = new int[3];
		loadNameLetters(letters, profile);
		StringBuffer name = new StringBuffer(3);
		for (int i = 0; i < letters.length; i++)
			name.append((char) ('A' + letters[i] - 1));
		return name.toString();
	}

	public void loadNameLetters(int[] letters, int profile)
	{
		letters[0] = profileFields[profile][1] / 10000;
		letters[1] = profileFields[profile][1] / 100 % 100;
		letters[2] = profileFields[profile][1] % 100;
	}

	/**
	 * The row of the four-row age factor tables.
	 */
	public static int toFactorIndex(int age)
	{
		// Boundaries: 15 gives 0, 16 and 39 give 1, 40 gives 2, 60 gives 3.
		if (age < 16)
			return 0;
		if (age < 40)
			return 1;
		if (age < 60)
			return 2;
		return 3;
	}
}
