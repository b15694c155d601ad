package com.draririo.moca;

/**
 * Handed to MoKSimulator.evaluateCode, which passes it unchanged to the native evaluator.
 */
public interface MoK12HlpEvaluateCode 
{
   /**
    * Dénomination : getCode()
    * Objet : Obtenir un code à évaluer pour définir une condition, définir un tir ou calculer la valeur avant enregistrement.
    * @return code à évaluer
    */
   public String  getCode();


   /**
    * Dénomination : printMsgDebug( String Msg )
    * Objet : Affiche un message de debuggage
    */
   public void  printMsgDebug( String Msg );


   /**
    * Dénomination : findVariable()
    * Objet : recherche et retourne la valeur d'une variable connue par son nom uniquement en Lecture
    * @return valeur de la variable retournée sous forme de String, retourné à null si la variable n'est pas trouvée
    */
   public String  findVariable( String Name );


   /**
    * Dénomination : findPlace()
    * Objet : recherche et retourne la valeur d'une place
    * @return valeur de la place retournée sous forme de int
    */
   public int  findPlace( int Idx );


   /**
    * Dénomination : findTab
    * Objet : recherche et retourne la valeur d'une case d'un tableau
    * @return valeur de la case retournée sous forme de String
    */
   public String  findTab( int Idx );

   /**
    * Overload of findTab that looks up the table cell by name instead of by index.
    */
   public String  findTab( String Name );

   public double getMissionTime();
} // end of MoK12HlpEvaluateCode
