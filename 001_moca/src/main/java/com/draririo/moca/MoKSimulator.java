/*
 * Java side of the native simulation library "moca14": static methods load it once, configure it
 * and create simulator objects, and each instance forwards queries and simulation steps to native
 * code. loadLibrary tries the library by name first and then falls back to a file path given by
 * the MocaDllPath system property. createFromFile, verifyCode, evaluateCode and setShellOptions
 * each call loadLibrary before their native call, so callers need no separate load step.
 * setLangage does nothing until the library is loaded. An instance reads places, variables, tables
 * and transitions by index, and moves the simulation forward or backward in time or cycles.
 */
package com.draririo.moca;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MoKSimulator
  implements MocaSimulator
{
   static final boolean __TRACE_KEY = false;

   // ---------------------------------------------------------------------------------------------
   // Construteur & méthodes associées
   // ---------------------------------------------------------------------------------------------

   private int _Id;

   /**
    * Holds one int per transition, sized to NbrTr by the constructor.
    */
   private int[] _Sheduler;

   /**
    * Protected: in the shown code, callers get instances through createFromFile, whose native half
    * returns the object.
    */
   protected MoKSimulator( int Id, int NbrTr )
   {
      _Id = Id;
      _Sheduler = new int[NbrTr];
   }

   // ---------------------------------------------------------------------------------------------
   // Méthodes statiques

   private static native String doLoadLibrary () ;

   /**
    * Set only after doLoadLibrary succeeds, so a failed load leaves it false and the next call
    * tries again.
    */
   private static boolean __isLoaded= false;

/**
 * Permet de charger et de relier les bibliothèques nécessaire a l''utilisation de MocaLink :
 * <UL>
 * <LI>
 * Les librairies utiles sont chargées automatiquement par la JVM. Il s''agit par exemple de
 * moca14.DLL pour Windows ou libmoca14.so pour Unix.
 * </UL>
 */
   public static final void loadLibrary () throws MocaException
   {
      // The same class lock is taken by the static synchronized methods below, which call
      // loadLibrary while already holding it.
      synchronized( MoKSimulator.class ) {
         if (!__isLoaded) {
            try {
               // The first attempt resolves the library name against java.library.path, using the
               // platform's file naming.
               System.loadLibrary("moca14");
               // The native side returns a name string, which is printed to standard output.
               String cNameLib = doLoadLibrary ();
               System.out.println( cNameLib );
               __isLoaded = true;
            }
            catch( SecurityException Exc ) {
               throw new MocaLinkException(Exc.getMessage(), Exc);
            }
            catch( UnsatisfiedLinkError Exc ) {
               // Fallback: an explicit file path from the MocaDllPath system property. Without
               // that property, the error reports the searched path and the original link message.
               String cPath= System.getProperty( "MocaDllPath" );
               if( cPath== null ) {
                  StringBuffer msg= new StringBuffer();
                  msg.append( "Missing library for moca in java.library.path=" );
                  msg.append( System.getProperty( "java.library.path" ) );
                  msg.append( "\n" );
                  msg.append( Exc.getMessage() );
                  throw new MocaLinkException(msg.toString(), Exc);
               }
               try {
                  // Converted to an absolute path because System.load only accepts absolute file
                  // names.
                  File fileLib= new File( cPath );
                  cPath= fileLib.getAbsolutePath();
                  System.out.println( "Loading "+ cPath );
                  System.load( cPath );
                  String cNameLib = doLoadLibrary ();
                  System.out.println( cNameLib );
                  __isLoaded=true;
               }
               catch( SecurityException Exc1 ) {
                  throw new MocaLinkException(Exc1.getMessage(), Exc1);
               }
               catch( UnsatisfiedLinkError Exc1 ) {
                  StringBuffer msg= new StringBuffer();
                  msg.append( "Can not load " );
                  msg.append( cPath );
                  msg.append( "\n" );
                  msg.append( Exc1.getMessage() );
                  throw new MocaLinkException(msg.toString(), Exc1);
               }
            }
         }
      }
   }

   /**
    * Folds codes above 90 back into the upper-case range by taking away 25 per step, and returns
    * the appended code so calls can be chained. For example, 100 becomes 75 ('K'), and 120 becomes
    * 95 and then 70 ('F'). Codes of 90 or less are appended unchanged.
    */
   private static int appendCode( StringBuffer to, int InCode )
   {
      int OutCode= InCode;
      // ramène le code dans les lettres majuscules
      while( OutCode>90 ) {
         OutCode-= 90;
         OutCode+= 65;
      }
      to.append( (char) OutCode );
      return OutCode;
   }
               
   private static native void doFreeLibrary ()  ;

   /**
    * Clears the flag before the native release, and does nothing if the library was never loaded.
    */
   public static final void freeLibrary () 
   {
      if (__isLoaded) {
         __isLoaded = false;
         doFreeLibrary ();
      }
   }
	
		
   private static native void doDefineLangage ( int codeLangage );
	
   /**
    * French maps to code 0 and every other language to 1. The call is ignored unless the library
    * is already loaded, so it must follow loadLibrary.
    */
   public static final void setLangage( Locale locObj )
   {
      if( __isLoaded ) {
         if( locObj.getLanguage().equals(new Locale( "fr", "", "").getLanguage() ) )
            doDefineLangage( 0 );
         else
            doDefineLangage( 1 );
      }
   }

   private static native void doSetShellOptions( String sOptions ) throws MocaException;

   /**
    * Not final: MocaException's static initializer replaces it with a padded, permuted form. It is
    * also the lock used by setShellOptions.
    */
   static String __copyright = "Moca-RPc Copyright Total";
   public static final String SHELL_OPT_VERBOSE    = "Verbose=";
   public static final String SHELL_OPT_LOCKER     = "Locker=";
   public static final String SHELL_OPT_TMPPATH    = "TmpPath=";
   public static final String SHELL_OPT_CURPATH    = "CurPath=";
   public static final String SHELL_OPT_DELAY      = "Delay=";
   public static final String SHELL_OPT_RANDOM     = "Random=";
   public static final String SIMUL_OPT_NEXTRANDOM = "NextRandom=";
   public static final String SIMUL_OPT_FIRINGRULE = "FiringRule=";
   public static final String SIMUL_OPT_SEED       = "Seed=";
   public static final String SIMUL_OPT_TRIES      = "Tries=";
   public static final String SIMUL_OPT_MAXLOOP    = "MaxLoop=";

   /**
    * Option lists starting with CurPath= first derive a key and store it in a system property.
    * Every list is then passed to the native doSetShellOptions, outside the __copyright lock.
    */
   public static final synchronized void setShellOptions( String OptionsList )
     throws MocaException
   {
      boolean bProtect= OptionsList.startsWith( SHELL_OPT_CURPATH );
      String rot="";
      // The key starts as the property's current value, or empty if the property is not set.
      StringBuffer key= new StringBuffer( System.getProperty( "sun.java.launcher.encoding", "" ) );
      synchronized( __copyright ) {
         if( bProtect ) {
            // This fixed value is in place while the library loads at the loadLibrary call below.
            // The derived key replaces it at the end of the block.
            System.setProperty( "sun.java.launcher.encoding", "AzER0fpu4fbNxw78fQ" );
            // Creating a MocaException forces that class's static initializer to run, so the key
            // built below starts from the transformed __copyright.
            MocaException Exc= new MocaException();
            // The date is read in GMT so the derived letters do not depend on the local time zone.
            // The month is zero-based, hence the +1 below.
            Calendar dtc= Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
            dtc.setTime( new Date() );
            int annee= dtc.get( Calendar.YEAR );
            int mois= dtc.get( Calendar.MONTH );
            int jour= dtc.get( Calendar.DAY_OF_MONTH );
            StringBuffer sb= new StringBuffer();
            key.delete( 0, key.length() );
            // Six letters come from the month, day and two-digit year, each chained from the
            // previous code. For March, the first code is 71 ('G') and the second is 71+7+3=81
            // ('Q').
            int code= appendCode( sb, (mois+1<10 ? 71 : 72 ));
            code= appendCode( sb, code + 7 + ((mois+1)%10) );
            code= appendCode( sb, (jour<10 ? code : code+1 )+3 );
            code= appendCode( sb, code + 8 + (jour%10) );
            // Keeps only the last two digits of the year.
            if( annee>100 ) {
               annee%= 100;
            }
            key.append( __copyright );
            code= appendCode( sb, (annee<10 ? code : code+1 )+5 );
            appendCode( sb, code + 9 + (annee%10) );
            rot= sb.toString();
            sb.append( Exc.getMessage() );
         }
         // The library loads while the property still holds the fixed value set above.
         loadLibrary();
         if( bProtect ) {
            // cryptage par permutation et rotation et translation des lettres
            for( int orot=5; orot>0; orot-- ){
               // permutation des indices des caractères selon une clef fixe
               if((( orot%2)!=0 )&&( orot<5)) {
                  // décryptage secondaire par permutation d'indice des caractères
                  int rotIdx[]= new int[] {2,5,1,3,0,4};
                  // This step runs only on passes 3 and 1. The key is copied first because
                  // characters are moved in place. Indices stay inside the buffer because its
                  // length is a multiple of six, since MocaException pads __copyright that way.
                  String tmpIndicesOut= key.toString();
                  for( int i=0; i<tmpIndicesOut.length(); i++ ) {
                     char c= tmpIndicesOut.charAt(i);
                     key.setCharAt( (i/6)*6 + rotIdx[i%6], c );
                  }
               }
               // rotation du texte selon une clef fixe
               for( int i=0; i<key.length(); i++ ){
                  // Spaces, hyphens and digits are left as they are. Other characters are shifted
                  // by the date letter at position i%6 minus 'A'.
                  char c= key.charAt(i);
                  // on laisse les nombres tels quels (0-9)
                  if( ( c==' ' )||( c=='-' )||(( c>='0' )&&( c<='9' )) ) continue;
                  // translation des lettres selon une clef fixe
                  int cTr= c + rot.charAt(i%6)-65;
                  // brasage des lettres
                  if( ( c>='a' )&&( c<='z' )&&( cTr>'z' ) ) cTr= ((int)'a')+cTr-((int)'z');
                  // brasage des lettres
                  if( ( c>='A' )&&( c<='Z' )&&( cTr>'Z' ) ) cTr= ((int)'A')+cTr-((int)'Z');
                  // Letters that go past 'z' or 'Z' wrap back through 'a' or 'A'.
                  key.setCharAt( i, (char) cTr );
               }
               // décryptage secondaire par résiduelle des caractères
               StringBuffer tmpOut= new StringBuffer();
               // seedTmp starts at 3 and absorbs every kept character. Each space, hyphen or digit
               // is replaced by the last decimal digit of its absolute value.
               long seedTmp= 3;
               int ni= key.length()/6;
               for( int i=0; i<key.length(); i++ ) {
                  // Reads the key by columns across six-character blocks. With 12 characters
                  // (ni=2), the order is 0, 6, 1, 7, 2, 8 and so on.
                  char c= key.charAt((i%ni)*6 + i/ni);
                  if( ( c!=' ' )&&( c!='-' )&&(( c<'0' )||( c>'9' )) ) {
                     seedTmp= (seedTmp+c)*7;
                     tmpOut.append( c );
                  }
                  else
                     tmpOut.append( ( seedTmp>0 ? seedTmp : -seedTmp )%10 );
               }
               // The rebuilt string becomes the input to the next of the five passes.
               key= tmpOut;
            }
            // fin du cryptage
            System.setProperty( "sun.java.launcher.encoding", key.toString() );
         }
      }
      doSetShellOptions( OptionsList );
   }

 
   private static native MoKSimulator doCreateFromFile ( String Path, String Options ) throws MocaException;
   /**
    * The native call returns the simulator built from the file at Path, or throws MocaException.
    */
   public static final synchronized MoKSimulator createFromFile ( String Path, String Options )
     throws MocaException
   {
      loadLibrary ();
      return doCreateFromFile ( Path, Options );
   }


   private static native void doVerifyCode( MoK12HlpVerifyCode he ) throws MocaException;
   public static final synchronized void verifyCode( MoK12HlpVerifyCode he ) throws MocaException
   {
      loadLibrary();
      doVerifyCode( he );
   }


   /**
    * Hands the helper object to the native evaluator and returns its result as a double.
    */
   private static native double doEvaluateCode( MoK12HlpEvaluateCode he ) throws MocaException;
   public static final synchronized double evaluateCode( MoK12HlpEvaluateCode he )
     throws MocaException
   {
      loadLibrary();
      return doEvaluateCode( he );
   }

   public native static long getNextSeed( long Seed, long Index );
   public native static double getNextProbability();


   // ---------------------------------------------------------------------------------------------
   //Méthodes émule la classe MocaSimulator et implémente l'interface MocaSimulator

   private native void doFinalize ();
   /**
    * Releases the native state tied to this instance when the object is finalized.
    */
   @Override
   public synchronized void finalize()
   {
      doFinalize();
   }


   // ---------------------------------------------------------------------------------------------
   // Definition (nom -> idx) de l'ensemble des informations utiles à l'accès par idx aux
   // informations (nom -> info)

   private native int    getInternalPlace ( int idx );
   /**
    * The name must be an integer string; anything else throws NumberFormatException before the
    * native lookup.
    */
   @Override
   public int    getIdxPlace ( String name ) { return getInternalPlace ( Integer.parseInt( name ) ); }

   @Override
   public native int    getNbrVar ();
   private native int    getInternalVar ( String name );
   @Override
   public int    getIdxVar ( String name ) { return getInternalVar ( name ); }

   @Override
   public native int    getNbrTab ();
   private native int    getInternalTab ( String name );
   @Override
   public int    getIdxTab ( String name ) { return getInternalTab ( name ); }


   // ---------------------------------------------------------------------------------------------
   // Accès aux valeurs pour l'évaluation d'une condition ou action, ou affichage des valeurs

   @Override
   public native int    getPlaceValue ( int idx );
   @Override
   public native double getVarValue   ( int idx ) throws MocaException; // Exception en cas d'erreur
   @Override
   public native int    getTabSize    ( int idx );
   @Override
   public native double getTabValue   ( int idx, int val ) throws MocaException; // Exception en cas d'erreur


   // ---------------------------------------------------------------------------------------------
   // Accès aux caractéristiques d'une transition

   @Override
   public native boolean isTrValid ( int idx );
   @Override
   public native boolean isTrDeterminist( int idx );
   @Override
   public native double  getTrFiringTime( int idx );
   @Override
   public native boolean setTrFiringTime( int idx, double fti );


   // ---------------------------------------------------------------------------------------------
   // Deroulement de la simulation

   @Override
   public native int    nextInstantaneousTr ();
   @Override
   public native void   goInitialState() throws MocaException, MocaLoopException;
   @Override
   public native void   goForward     ( int steps )  throws MocaException, MocaLoopException;
   @Override
   public native void   goUntilTime   ( double delay )  throws MocaException, MocaLoopException;
   @Override
   public native void   goUntilTransition(int IdxTr)  throws MocaException, MocaLoopException;
   @Override
   public native boolean  goBackward    ( int steps );

   @Override
   public native void   setOptions    ( String str );
   @Override
   public native double getCurrentTime  ();
   @Override
   public native int    getCurrentCycle ();
   @Override
   public native int    getStackSize();

   // ---------------------------------------------------------------------------------------------
   // Removal d'une cycle d'exploration des états possibles

   @Override
   public         boolean     withGoBack  () { return true; }
   /**
    * Both capability flags are constant true, matching the native goBackward and getSheduler
    * offered here.
    */
   @Override
   public         boolean     withSheduler() { return true; }
   @Override
   public native int[]   getSheduler();


   /**
    * Only loads the library, which gives a quick check that the native file can be found.
    */
   public static void main ( String[] args )
   {
      try {
         MoKSimulator.loadLibrary ();
      }
      catch( MocaException Exc ) { Exc.printStackTrace(); }
   }

}
