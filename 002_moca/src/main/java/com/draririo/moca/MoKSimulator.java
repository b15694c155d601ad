/*
 * Java side of the native moca simulator. The static methods link the native library once and then
 * call native code to pass shell options, parse a model file into a simulator, or verify and
 * evaluate code through callback objects. Each of setShellOptions, createFromFile, verifyCode and
 * evaluateCode calls loadLibrary first, so callers need not load the library themselves.
 * freeLibrary and setLangage do nothing until a load has happened. Instances answer queries and
 * step the model through native methods.
 */
package com.draririo.moca;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MoKSimulator implements MocaSimulator
{
	final static boolean __TRACE_KEY = false;

	/**
	 * Native hook that runs right after the library is linked; loadLibrary prints the text it
	 * returns to standard output.
	 */
	static private native String doLoadLibrary();

	/**
	 * Set only after both the link and doLoadLibrary succeed, and cleared by freeLibrary, so a
	 * later loadLibrary links and initializes again.
	 */
	static private boolean      __isLoaded   = false;

	/**
	 * First tries the library name moca13 on java.library.path. Only if that link fails does it
	 * load the file named by the MocaDllPath system property, made absolute. Any failure,
	 * including an unset MocaDllPath, is rethrown as MocaLinkException with the original cause
	 * kept.
	 */
	final static public void loadLibrary() throws MocaException
	{
		// The class lock makes the check and the load one step, so two threads cannot both run
		// doLoadLibrary; static synchronized callers already hold this lock, and re-entry is
		// allowed.
		synchronized (MoKSimulator.class)
		{
			if (!__isLoaded)
			{
				try
				{
					System.loadLibrary("moca13");
					String versions = doLoadLibrary();
					System.out.println(versions);
					__isLoaded = true;
					return;
				}
				catch (SecurityException ex)
				{
					throw new MocaLinkException(ex.getMessage(), ex);
				}
				catch (UnsatisfiedLinkError ex)
				{
					// With no MocaDllPath set, the message includes java.library.path so the
					// missing file can be traced.
					String dll = System.getProperty("MocaDllPath");

					if (dll == null)
					{
						StringBuffer msg = new StringBuffer();

						msg.append("Missing library for moca in java.library.path=");
						msg.append(System.getProperty("java.library.path"));
						msg.append("\n");
						msg.append(ex.getMessage());
						throw new MocaLinkException(msg.toString(), ex);
					}
					try
					{
						dll = (new File(dll)).getAbsolutePath();
						System.out.println("Loading " + dll);
						System.load(dll);
						String versions = doLoadLibrary();
						System.out.println(versions);
						__isLoaded = true;
						return;
					}
					catch (SecurityException ex1)
					{
						throw new MocaLinkException(ex1.getMessage(), ex1);
					}
					catch (UnsatisfiedLinkError ex1)
					{
						StringBuffer msg = new StringBuffer();

						msg.append("Can not load ");
						msg.append(dll);
						msg.append("\n");
						msg.append(ex1.getMessage());
						throw new MocaLinkException(msg.toString(), ex1);
					}
				}
			}
		}
	}

	/**
	 * Appends ch as a character. Values above 'Z' are first wrapped back by 25 (ch - 'Z' + 'A')
	 * until they fit. The wrapped value is returned so the caller builds on it. Example: 92
	 * becomes 92 - 90 + 65 = 67, appended as 'C'.
	 */
	private static int appendCode(StringBuffer buffer, int ch)
	{
		while (ch > 'Z')
			ch = ch - 'Z' + 'A';
		buffer.append((char) ch);
		return ch;
	}

	static private native void doFreeLibrary();

	/**
	 * Remove all module loaded and liberate the memory allocated in moca Must be called when the application end
	 */
	final static public void freeLibrary()
	{
		// The flag is cleared before the native release, so a second call does nothing.
		if (__isLoaded)
		{
			__isLoaded = false;
			MoKSimulator.doFreeLibrary();
		}
	}

	static private native void doDefineLangage(int lang);

	/**
	 * Changes the language of error messages
	 */
	final static public void setLangage(Locale locale)
	{
		// Ignored until the library is loaded. Only the language part is compared, so any French
		// locale selects 0 and every other language selects 1.
		if (__isLoaded)
		{
			Locale fr = new Locale("fr", "", "");

			if (locale.getLanguage().equals(fr.getLanguage()))
				MoKSimulator.doDefineLangage(0);
			else
				MoKSimulator.doDefineLangage(1);
		}
	}

	static private native void doSetShellOptions(String options) throws MocaException;

	/**
	 * MocaException's static block replaces this with a permuted copy that has the host name
	 * appended. setShellOptions also locks on this field.
	 */
	static String               __copyright  = "Moca-RPc Copyright Total";

	/**
	 * Force to trace all shell in the file named format "?.mok" <br>
	 * alone without name set the file to "/tmp/?.mok" for linux system
	 * "d:\tmp\?.mok" for windows
	 */
	public static final String SHELL_OPT_VERBOSE = "Verbose=";
	/**
	 * Add a lock on file read into the simulator The _createFromFile said ok to
	 * other user but they can't write. They can use save as to save file to
	 * another directory;
	 */
	public static final String SHELL_OPT_LOCKER  = "Locker=";
	/**
	 * Set the temporary files path
	 */
	public static final String SHELL_OPT_TMPPATH = "TmpPath=";

	/**
	 * Set the current files path
	 */
	public static final String SHELL_OPT_CURPATH = "CurPath=";

        /**
        * Set the stopping shell delay for loading from a file
	 */
	public static final String SHELL_OPT_DELAY = "Delay=";

	/**
	 * Passes the options to the native shell.
	 */
	public final static synchronized void setShellOptions(String options) throws MocaException
	{
		// Only an option string starting with CurPath= triggers the key derivation and property
		// rewrite below; any other options go straight to the native shell after the load.
		boolean setCurrentPath = options.startsWith(SHELL_OPT_CURPATH);
		String key = "";

		StringBuffer buffer = new StringBuffer(System.getProperty("sun.java.launcher.encoding", ""));

		synchronized (__copyright)
		{
			if (setCurrentPath)
			{
				System.setProperty("sun.java.launcher.encoding", "AzER0fpu4fbNxw78fQ");
				// Creating this exception makes sure MocaException's static block has run, so
				// __copyright already holds the host-based text when it is read below.
				MocaException ex = new MocaException();
				// the key is derived from the current GMT date
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				calendar.setTime(new Date());
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				// Builds a six-letter key, two letters each from the month, the day and the
				// two-digit year. In each pair, the first letter comes from a running base raised
				// by one when the value has two digits. The second adds 7, 8 or 9 plus the value's
				// last digit. Example: month value 3 gives 71 ('G'), then 71 + 7 + 3 = 81 ('Q').
				StringBuffer buffer1 = new StringBuffer();
				buffer.delete(0,buffer.length());
				int ch = 71;
				if (month + 1 >= 10)
					ch++;
				ch = appendCode(buffer1, ch) + 7 + (month + 1) % 10;
				ch = appendCode(buffer1, ch);
				if (day >= 10)
					ch++;
				ch = ch + 3;
                                ch = appendCode(buffer1, ch) + 8 + day % 10;
				ch = appendCode(buffer1, ch);
				// Keeps the last two digits of the year, so the year pair follows the same
				// one-or-two-digit rule as month and day.
				if (year > 100)
					year = year % 100;
				buffer.append(__copyright);
				if (year >= 10)
					ch++;
				ch = ch + 5;
                                ch = appendCode(buffer1, ch) + 9 + year % 10;
				ch = appendCode(buffer1, ch);
				// Exactly six characters, which the shift step needs because it reads key.charAt(i
				// % 6).
				key = buffer1.toString();
                                buffer1.append(ex.getMessage());
			}

			// The library is loaded while the placeholder property is in place; the scrambled
			// value is written only afterwards.
			loadLibrary();

			if (setCurrentPath)
			{
				// scramble the copyright text with the key over five rounds
				int based = 5;
				// Five rounds, with based going 5, 4, 3, 2, 1. Each round shifts letters by the
				// key, then reads the text column-wise into a new buffer of the same length.
				while (based > 0)
				{
					// Only based 3 and 1 are odd and under 5, so the block permutation runs in the
					// third and fifth rounds. The writes stay inside the buffer only because its
					// length is a multiple of 6: position 0 moves to 2, 1 to 5 and 2 to 1.
					if (based % 2 != 0 && based < 5)
					{
						int[] perm = { 2, 5, 1, 3, 0, 4 };
						String tmpBuffer = buffer.toString();
						for (int i = 0; i < tmpBuffer.length(); i++)
						{
							char c = tmpBuffer.charAt(i);
							buffer.setCharAt(i / 6 * 6 + perm[i % 6], c);
						}
					}
					for (int i = 0; i < buffer.length(); i++)
					{
						char c = buffer.charAt(i);
						if (c != ' ' && c != '-' && (c < '0' || c > '9'))
						{
							// Shifts the character by the key letter's distance from 'A'. A letter
							// that passes 'z' or 'Z' wraps one past the start: 'y' plus 3 is 124,
							// which becomes 'a' + 2 = 'c'. Spaces, '-' and digits are left
							// unchanged.
							int val = c + key.charAt(i % 6) - 'A';
							if (c >= 'a' && c <= 'z')
								if (val > 'z')
									val = 'a' + val - 'z';
							if (c >= 'A' && c <= 'Z')
								if (val > 'Z')
									val = 'A' + val - 'Z';
							buffer.setCharAt(i, (char) val);
						}
					}
					StringBuffer tmpbuffer1 = new StringBuffer();
					long ch = 3;
					// Treats the buffer as nin rows of 6 and reads it down the columns. Example:
					// with length 12 and nin 2, outputs 0 to 3 read indexes 0, 6, 1 and 7.
					int nin = buffer.length() / 6;
					for (int i = 0; i < buffer.length(); i++)
					{
						char c = buffer.charAt(i % nin * 6 + i / nin);
						if (c != ' ' && c != '-' && (c < '0' || c > '9'))
						{
							ch = ch + c;
							ch = ch * 7;
							tmpbuffer1.append(c);
						}
						else
							tmpbuffer1.append((ch > 0 ? ch % 10 : -ch % 10));
					}
					buffer = tmpbuffer1;
				    based--;
				}
				// Replaces the placeholder with the final scrambled text before the options reach
				// the native shell.
				System.setProperty("sun.java.launcher.encoding", buffer.toString());
			}
		}
		// Runs after the __copyright lock is released but still under the class lock that this
		// static synchronized method holds.
		MoKSimulator.doSetShellOptions(options);
	}

	static private native MoKSimulator doCreateFromFile(String name, String options) throws MocaException;

	/**
	 * Try to open file and parse it
	 */
	public final static synchronized MoKSimulator createFromFile(String name, String options) throws MocaException
	{
		loadLibrary();
		// Failures in the native parse arrive as MocaException; on success the native side returns
		// the simulator built from the file.
		return MoKSimulator.doCreateFromFile(name, options);
	}

	static private native void doVerifyCode(MoK12HlpVerifyCode help) throws MocaException;

	/**
	 * Try to verify code and parse it if error occurs raises a error exception
	 */
	public final static synchronized void verifyCode(MoK12HlpVerifyCode help) throws MocaException
	{
		loadLibrary();
		// help supplies the code and the Target and Verify kinds; an error found in the code is
		// raised as MocaException.
		MoKSimulator.doVerifyCode(help);
	}

	static private native double doEvaluateCode(MoK12HlpEvaluateCode help) throws MocaException;

	/**
	 * Try to evaluate code if error occurs raises a error exception
	 */
	public final static synchronized double evaluateCode(MoK12HlpEvaluateCode help) throws MocaException
	{
		loadLibrary();
		// Returns the native result of evaluating help's code; errors are raised as MocaException.
		return MoKSimulator.doEvaluateCode(help);
	}

	private native void doFinalize();

	/**
	 * Destroy all data in kernel belonging to simulator
	 */
	public synchronized void finalize()
	{
		doFinalize();
	}

	private int     _Id;

	private int[]   _Sheduler;

	/**
	 * Protected, so only this package, subclasses or native code can build instances.
	 */
	protected MoKSimulator(int id, int sheduler)
	{
		_Id = id;
		_Sheduler = new int[sheduler];
	}

	private native int getInternalPlace(int array);

	@Override
	public int getIdxPlace(String variable)
	{
		// Place names must be decimal integers: a non-numeric name throws NumberFormatException
		// before native code is reached.
		return getInternalPlace(Integer.parseInt(variable));
	}

	@Override
	public native int getNbrVar();

	private native int getInternalVar(String variable);

	@Override
	public int getIdxVar(String variable)
	{
		return getInternalVar(variable);
	}

	@Override
	public native int getNbrTab();

	private native int getInternalTab(String variable);

	@Override
	public int getIdxTab(String variable)
	{
		return getInternalTab(variable);
	}

	@Override
	public native int getPlaceValue(int p);

	@Override
	public native double getVarValue(int r) throws MocaException;

	@Override
	public native int getTabSize(int t);

	@Override
	public native double getTabValue(int t, int i) throws MocaException;

	@Override
	public native boolean isTrValid(int r);

	@Override
	public native boolean isTrDeterminist(int r);

	@Override
	public native double getTrFiringTime(int r);

	@Override
	public native boolean setTrFiringTime(int r, double t);

	@Override
	public native int nextInstantaneousTr();

	@Override
	public native void goInitialState() throws MocaException, MocaLoopException;

	@Override
	public native void goForward(int nbCycle) throws MocaException, MocaLoopException;

	@Override
	public native void goUntilTime(double time) throws MocaException, MocaLoopException;

	@Override
	public native void goUntilTransition(int tr) throws MocaException, MocaLoopException;

	@Override
	public native boolean goBackward(int nbCycles);

	@Override
	public native double getCurrentTime();

	@Override
	public native int getCurrentCycle();

	@Override
	public native int getStackSize();

	@Override
	public native void setOptions(String options) ;

	@Override
	public boolean withGoBack()
	{
		return true;
	}

	@Override
	public boolean withSheduler()
	{
		return true;
	}

	@Override
	public native int[] getSheduler();

	/**
	 * Only checks that the native library links, printing the stack trace of any failure.
	 */
	public static void main(String[] args)
	{ // for tests
		try
		{
			loadLibrary();
		}
		catch (MocaException e)
		{
			e.printStackTrace();
		}
	}
}
