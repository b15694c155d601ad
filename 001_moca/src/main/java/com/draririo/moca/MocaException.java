package com.draririo.moca;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class MocaException
  extends Exception
{
   static {
      // Runs once, on first use of this class. It takes __copyright plus the upper-cased host
      // name, or "Inet93" when the name has other characters or cannot be resolved.
      String xMess="";
      Pattern pat= Pattern.compile( "[a-zA-Z0-9_\\-]+" );
      try {
         StringBuffer sb= new StringBuffer( MoKSimulator.__copyright.length()+128 );
         sb.append( MoKSimulator.__copyright );
         String xhost= InetAddress.getLocalHost().getHostName();
         if( pat.matcher( xhost ).matches() )
            sb.append( xhost.toUpperCase() );
         else
            sb.append( "Inet93" );
         xMess= sb.toString();
      }
      catch( UnknownHostException Exc) {
         xMess= MoKSimulator.__copyright + "Inet93";
      }

      // Pads with spaces to a multiple of six, e.g. a length of 40 gets 2 spaces to reach 42.
      StringBuffer tmpOut= new StringBuffer( ((xMess.length()/6)+1)*6 );
      int i1= xMess.length();
      tmpOut.append( xMess );
      while( i1%6!=0 ) { tmpOut.append( ' ' ); i1++; }
      xMess= tmpOut.toString();
      // permutation des indices des caractères selon une clef fixe
      int rotIdx[]= new int[] {2,5,1,3,0,4};
      // Same block-of-six permutation as setShellOptions. It reads xMess and writes tmpOut, so no
      // source character is overwritten before use.
      for( int i=0; i<xMess.length(); i++ ) {
         char c= xMess.charAt(i);
         tmpOut.setCharAt( (i/6)*6 + rotIdx[i%6], c );
      }
      // The result changes what setShellOptions appends to its key.
      MoKSimulator.__copyright= tmpOut.toString();
   }
   public MocaException()
   {
      super();
   }

 /**
  * Constructs an <code>Exception</code> with the
  * specified detail message.
  *
  * @param   m   the detail message.
  */
  public MocaException( String m )
  {
     super(m);
  }

 /**
  * Constructs a new exception with the specified detail message and cause.
  *
  * <p>Note that the detail message associated with <code>cause</code> is
  * <i>not</i> automatically incorporated in this exception's detail
  * message.
  *
  * @param  m the detail message (which is saved for later retrieval
  *         by the {@link #getMessage()} method). 
  * @param  cause the cause (which is saved for later retrieval by the
  *         {@link #getCause()} method).  A <tt>null</tt> value is
  *         permitted, and indicates that the cause is nonexistent or
  *         unknown.
  */
  public MocaException(String m, Throwable cause)
  {
     super(m, cause );
  }
}
