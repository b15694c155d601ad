/*
 * Swing panel that collects a loop count, batch count and batch size, and runs an ExhaustifTester
 * on the generator chosen in a GeneratorPanel. launch checks the inputs, builds the tester and
 * registers this panel as its listener. It then starts the tester on a new thread and blocks on a
 * modal progress dialog. The listener callbacks update the progress panel and record a final
 * message. finnish posts that message and the dialog's closing to the event queue, which ends the
 * blocked launch call.
 */
package com.draririo.moca.random;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ExhaustifPanel
   extends JPanel
   implements ExhaustifTester.TraceListener
{
   /**
    * Source of the generator type, the seed and the form validation.
    */
   GeneratorPanel  _generator;
   JValidField     _ctrlBatchSize, _ctrlBatchNumber,
                   _ctrlLoopNumber;
   JLabel          _ctrlStepNumber;
   JButton         _ctrlRun;

   public ExhaustifPanel(GeneratorPanel generator)
   {
      super( (new GridBagLayout()) );
      _generator= generator;

      int rowIdx= 0, colIdx= 0;

      _ctrlLoopNumber= new JValidField(3);
      _ctrlLoopNumber.setText("50");
      _ctrlBatchNumber= new JValidField(3);
      _ctrlBatchNumber.setText("20");
      _ctrlBatchSize= new JValidLongField(10);
      _ctrlBatchSize.setText("100 000 000");
      _ctrlStepNumber= new JLabel("100 000 000 000");

      add( (new JLabel( "Nbr Boucle" ) ) ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST  ,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      add( _ctrlLoopNumber ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.CENTER  ,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      add( (new JLabel( "Nbr Lot"   ) ) ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST  ,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      add( _ctrlBatchNumber ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.CENTER  ,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      add( (new JLabel( "Taille Lot") ) ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.WEST  ,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      add( _ctrlBatchSize  ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.CENTER  ,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      // Spacer label with horizontal weight 1.0; it takes the extra width and pushes Run to the
      // right edge.
      add( (new JLabel( " "  ) ) ,
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 1.0, 0.0,
                                   GridBagConstraints.CENTER  ,
                                   GridBagConstraints.HORIZONTAL,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      add( (_ctrlRun= new JButton( "Run" ) ),
           new GridBagConstraints( colIdx++, rowIdx, 1, 1, 0.0, 0.0,
                                   GridBagConstraints.EAST,
                                   GridBagConstraints.NONE,
                                   new Insets( 5, 5,5,5 ), 0, 0 )
         );
      _ctrlRun.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            launch();
         }
      } );
   };

   /**
    * One control panel is kept across runs and placed in a new dialog at each launch.
    */
   RunnableCtrlPanel _ctrlRunnable= new RunnableCtrlPanel();
   JDialog         _dlgRunnable;
   long            _followPeriod;

   /**
    * _loopTime is reset at each loop start so endBoucle can report elapsed milliseconds.
    */
   long            _initTime, _loopTime;
   String          _msgFinnish;

   public void launch()
   {
     // test que le form est bon
     if( !_generator.validateInputs() ) return;
     // test les valeurs boucles
     if( !_ctrlLoopNumber.check() ) return;
     // test les valeurs lot
     if( !_ctrlBatchNumber.check() ) return;
     // test les valeurs taille lot
     if( !_ctrlBatchSize.check() ) return;
     // on peut y aller
     int boucleNbr= (int) _ctrlLoopNumber.getLongValue();
     int lotNbr= (int) _ctrlBatchNumber.getLongValue();
     int lotSize= (int) _ctrlBatchSize.getLongValue();
     // Définition du panel de contrôle
     _ctrlRunnable.defineProgress( 0, boucleNbr*100 );
     // Reset so that a message from an earlier run is not shown again.
     _msgFinnish= null;

     Generator ran= GeneratorFactory.create( _generator.getGeneratorType() );
     ran.initialise();
     ExhaustifTester et= new ExhaustifTester( ran );
     et.setInitSeed( _generator.getSeed() );
     et . setBoucle( boucleNbr ) . setLotNbr( lotNbr ) . setLotSize( lotSize );
     // Registers the panel so the tester's trace callbacks reach it.
     et.addTraceListener( this );

     // affichage du panel de contrôle
      _dlgRunnable= new JDialog(SwingUtilities.getWindowAncestor(this),
                                "Verify seeds", Dialog.ModalityType.APPLICATION_MODAL
                               );
      // The close box is disabled, so the dialog is closed only through finnish.
      _dlgRunnable.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
      _dlgRunnable.getContentPane().add( _ctrlRunnable );
      _dlgRunnable.pack();
      _dlgRunnable.setLocationRelativeTo( this );

      _initTime= System.currentTimeMillis();
      // The thread must start before setVisible, because a modal setVisible(true) blocks until the
      // dialog is hidden.
      Thread t= new Thread(et);
      // lancement du calcul
      t.start();

      // lancement du dialog
      _dlgRunnable.setVisible( true ); // dlg modal
   }

   @Override
   public void beginBoucle(int boucleIdx)
   {
      _loopTime= System.currentTimeMillis();
   }

   @Override
   public void endBoucle(int boucleIdx)
   {
      _ctrlRunnable.addTrace( "End of batch "+ boucleIdx+ " : "+ (System.currentTimeMillis() - _loopTime) + "\n" );
   }
   /*!
    *  Controle d'arret du calcul
    */
   @Override
   public boolean stop(int boucleIdx, int percent)
   {
      // The returned value is the control panel's stop request, passed back to the tester.
      _ctrlRunnable.progress( boucleIdx*100+percent );
      System.out.println( "" + boucleIdx + " ; " + percent );
      return _ctrlRunnable.isCallStop();
   }
   
   @Override
   public void displayReuse(long seed, long idx) 
   {
      // Only the most recent conflict is kept.
      _msgFinnish= "Conflict for seed="+ seed+ " at idx="+ idx;
   }

   @Override
   public void finnish(boolean ok, Exception ex)
   {
      // An exception message replaces any conflict message.
      if( ex != null ) _msgFinnish= ex.getMessage();
      if( (_msgFinnish!=null) && (!_msgFinnish.isEmpty()) ) { 
         // Uses invokeLater so the Swing calls run on the event dispatch thread whatever thread
         // calls finnish.
         EventQueue.invokeLater( new Runnable() {
            @Override
            public void run() { 
               JOptionPane.showMessageDialog( ExhaustifPanel.this, _msgFinnish );
            }
         });
      }
      EventQueue.invokeLater( new Runnable() {
         @Override
         public void run() { 
            // Hiding the dialog releases the blocked setVisible(true) in launch, and dispose frees
            // it.
            _dlgRunnable.setVisible( false );
            _dlgRunnable.dispose();
         }
      });
   }
}
