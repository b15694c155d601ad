/*
 * STAND-IN for the native moca14 library (libmoca14.so), which can't be had. It is not the real
 * simulation engine: it holds only the natives that MoKSimulator declares, with a plain simulator
 * so that the project's Java code runs.
 *
 * Random generators (this stand-in's own choice); a seed is first taken modulo m and the
 * probability is x / m:
 *   int48       x <- (0x5DEECE66D x + 0xB) mod 2^48
 *   int31       x <- (1103515245 x + 12345) mod 2^31
 *   historical  x <- 16807 x mod (2^31 - 1)
 *
 * Model file, one item a line, '#' starts a comment:
 *   place NUMBER MARKING | var NAME VALUE | tab NAME VALUE... | tr DELAY FROM TO
 * A transition (numbered from 1 in file order) is valid while place FROM holds a token; firing
 * it moves one token from FROM to TO. FROM and TO are place numbers declared above the line.
 */
#include <jni.h>
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------------------------------------
 * Messages, French (0) or English (1) */

enum { M_RANDOM, M_CURPATH, M_OPTION, M_OPEN, M_LINE, M_INDEX, M_NOFIRE, M_LOOP, M_TR, M_SYNTAX,
       M_VAR, M_VALUE, M_SIM };
static const char *MSG[][2] = {
   { "Generateur inconnu : %s", "Unknown generator: %s" },
   { "Option protegee refusee : %s", "Protected option refused: %s" },
   { "Option inconnue : %s", "Unknown option: %s" },
   { "Impossible de lire le fichier %s", "Can not read file %s" },
   { "Ligne %d invalide dans %s : %s", "Bad line %d in %s: %s" },
   { "Index invalide : %d", "Bad index: %d" },
   { "Aucune transition a tirer", "No transition to fire" },
   { "Boucle de plus de %d tirs instantanes", "Loop of more than %d instantaneous firings" },
   { "Transition inconnue : %d", "Unknown transition: %d" },
   { "Erreur de syntaxe a la position %d dans '%s'", "Syntax error at position %d in '%s'" },
   { "Variable inconnue : %s", "Unknown variable: %s" },
   { "Valeur invalide pour %s : %s", "Bad value for %s: %s" },
   { "Simulateur libere", "Simulator freed" },
};
static int g_lang = 0;

static void throwMsg( JNIEnv *env, const char *cls, int id, ... )
{
   char buf[1024];
   va_list ap;
   va_start( ap, id );
   vsnprintf( buf, sizeof buf, MSG[id][g_lang], ap );
   va_end( ap );
   (*env)->ThrowNew( env, (*env)->FindClass( env, cls ), buf );
}
#define EXC "com/draririo/moca/MocaException"
#define LOOP_EXC "com/draririo/moca/MocaLoopException"

/* ---------------------------------------------------------------------------------------------
 * Random generators */

static const struct { const char *name; unsigned long long a, c, m; } GEN[] = {
   { "int48", 0x5DEECE66DULL, 0xB, 1ULL << 48 },
   { "int31", 1103515245ULL, 12345, 1ULL << 31 },
   { "historical", 16807, 0, (1ULL << 31) - 1 },
};
static int g_gen = 0;
static unsigned long long g_x = 1;

static unsigned long long genStep( unsigned long long x )
{
   /* a * x stays below 2^83 for int48, so it is taken in 128 bits */
   return (unsigned long long) (((unsigned __int128) GEN[g_gen].a * x + GEN[g_gen].c) % GEN[g_gen].m);
}

JNIEXPORT jlong JNICALL Java_com_draririo_moca_MoKSimulator_getNextSeed( JNIEnv *env, jclass cls,
                                                                         jlong seed, jlong index )
{
   long long m = (long long) GEN[g_gen].m;
   g_x = (unsigned long long) (((seed % m) + m) % m);
   for( ; index > 0; index-- ) g_x = genStep( g_x );
   return (jlong) g_x;
}

JNIEXPORT jdouble JNICALL Java_com_draririo_moca_MoKSimulator_getNextProbability( JNIEnv *env,
                                                                                 jclass cls )
{
   g_x = genStep( g_x );
   return (double) g_x / (double) GEN[g_gen].m;
}

/* ---------------------------------------------------------------------------------------------
 * Options: "Name=value" items separated by ';' or new lines */

static char *g_shell[4];   /* Verbose=, Locker=, TmpPath=, Delay= as last given */
static const char *SHELL_KEYS[] = { "Verbose=", "Locker=", "TmpPath=", "Delay=" };

typedef struct Sim Sim;

static int shellOption( JNIEnv *env, Sim *unused, const char *opt )
{
   int i;
   if( strncmp( opt, "Random=", 7 ) == 0 ) {
      for( i = 0; i < 3; i++ )
         if( strcmp( opt + 7, GEN[i].name ) == 0 ) { g_gen = i; return 1; }
      throwMsg( env, EXC, M_RANDOM, opt + 7 );
      return 0;
   }
   if( strncmp( opt, "CurPath=", 8 ) == 0 ) {
      throwMsg( env, EXC, M_CURPATH, opt );
      return 0;
   }
   for( i = 0; i < 4; i++ )
      if( strncmp( opt, SHELL_KEYS[i], strlen( SHELL_KEYS[i] ) ) == 0 ) {
         free( g_shell[i] );
         g_shell[i] = strdup( opt + strlen( SHELL_KEYS[i] ) );
         return 1;
      }
   throwMsg( env, EXC, M_OPTION, opt );
   return 0;
}

/* Hands each item of jstr to fn; stops at the first that throws */
static void forEachOption( JNIEnv *env, jstring jstr, Sim *s,
                           int (*fn)( JNIEnv *, Sim *, const char * ) )
{
   const char *str;
   char *copy, *item, *save;
   if( jstr == NULL ) return;
   str = (*env)->GetStringUTFChars( env, jstr, NULL );
   copy = strdup( str );
   (*env)->ReleaseStringUTFChars( env, jstr, str );
   for( item = strtok_r( copy, ";\n", &save ); item; item = strtok_r( NULL, ";\n", &save ) ) {
      while( isspace( (unsigned char) *item ) ) item++;
      if( *item && !fn( env, s, item ) ) break;
   }
   free( copy );
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_doSetShellOptions( JNIEnv *env,
                                                                             jclass cls,
                                                                             jstring options )
{
   forEachOption( env, options, NULL, shellOption );
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_doDefineLangage( JNIEnv *env,
                                                                           jclass cls, jint lang )
{
   g_lang = lang == 0 ? 0 : 1;
}

JNIEXPORT jstring JNICALL Java_com_draririo_moca_MoKSimulator_doLoadLibrary( JNIEnv *env,
                                                                            jclass cls )
{
   return (*env)->NewStringUTF( env, "moca14 stand-in (stubs/moca): plain simulator, int48/int31/historical generators" );
}

/* ---------------------------------------------------------------------------------------------
 * Simulator */

typedef struct { char name[64]; double *vals; int size; } Named;
typedef struct { double delay; int from, to; } Tr;

/* The dynamic state is one array of doubles, so an undo record is a plain copy:
 * [0] time, [1] cycle, [2] instantaneous firings in a row, then the markings, then the firing
 * times of the transitions */
enum { S_TIME, S_CYCLE, S_LOOP, S_HEAD };

struct Sim {
   int nplace, nvar, ntab, ntr, maxLoop, nstack, capStack;
   int *placeNum;
   Named *vars, *tabs;
   Tr *tr;
   char *options;
   double *init, *cur, **stack;
};

static Sim **g_sims;
static int g_nsims;

static void simFree( Sim *s )
{
   int i;
   if( !s ) return;
   for( i = 0; i < s->nvar; i++ ) free( s->vars[i].vals );
   for( i = 0; i < s->ntab; i++ ) free( s->tabs[i].vals );
   for( i = 0; i < s->nstack; i++ ) free( s->stack[i] );
   free( s->placeNum ); free( s->vars ); free( s->tabs ); free( s->tr ); free( s->options );
   free( s->init ); free( s->cur ); free( s->stack ); free( s );
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_doFreeLibrary( JNIEnv *env, jclass cls )
{
   int i;
   for( i = 0; i < g_nsims; i++ ) simFree( g_sims[i] );
   free( g_sims );
   g_sims = NULL;
   g_nsims = 0;
   for( i = 0; i < 4; i++ ) { free( g_shell[i] ); g_shell[i] = NULL; }
   g_gen = 0;
   g_x = 1;
   g_lang = 0;
}

static int stateSize( Sim *s ) { return S_HEAD + s->nplace + s->ntr; }
#define MARK( s, st, p ) ( (st)[S_HEAD + (p)] )
#define FIRE( s, st, t ) ( (st)[S_HEAD + (s)->nplace + (t) - 1] )

static int trValid( Sim *s, int t )
{
   return t >= 1 && t <= s->ntr && MARK( s, s->cur, s->tr[t - 1].from ) > 0;
}

/* Firing times of transitions that become valid: the current time plus their delay */
static void updateValid( Sim *s, const double *before, int fired )
{
   int t;
   for( t = 1; t <= s->ntr; t++ ) {
      int was = before && MARK( s, before, s->tr[t - 1].from ) > 0 && t != fired;
      if( trValid( s, t ) && !was ) FIRE( s, s->cur, t ) = s->cur[S_TIME] + s->tr[t - 1].delay;
   }
}

static int simOption( JNIEnv *env, Sim *s, const char *opt )
{
   char *old = s->options;
   if( strncmp( opt, "MaxLoop=", 8 ) == 0 ) s->maxLoop = atoi( opt + 8 );
   s->options = malloc( (old ? strlen( old ) + 1 : 0) + strlen( opt ) + 1 );
   sprintf( s->options, "%s%s%s", old ? old : "", old ? ";" : "", opt );
   free( old );
   return 1;
}

static int findPlace( Sim *s, int number )
{
   int i;
   for( i = 0; i < s->nplace; i++ ) if( s->placeNum[i] == number ) return i;
   return -1;
}

static int findNamed( Named *n, int count, const char *name )
{
   int i;
   for( i = 0; i < count; i++ ) if( strcmp( n[i].name, name ) == 0 ) return i;
   return -1;
}

/* Reads one line into s; returns 0 on a bad line */
static int parseLine( Sim *s, char *line )
{
   char *word, *save, *end;
   double v;
   word = strtok_r( line, " \t\r", &save );
   if( word == NULL ) return 1;
   if( strcmp( word, "place" ) == 0 || strcmp( word, "tr" ) == 0 ) {
      double a[3];
      int i, n = word[0] == 'p' ? 2 : 3;
      for( i = 0; i < n; i++ ) {
         char *w = strtok_r( NULL, " \t\r", &save );
         if( !w ) return 0;
         a[i] = strtod( w, &end );
         if( *end || end == w ) return 0;
      }
      if( strtok_r( NULL, " \t\r", &save ) ) return 0;
      if( n == 2 ) {
         if( a[0] != (int) a[0] || findPlace( s, (int) a[0] ) >= 0 ) return 0;
         s->placeNum = realloc( s->placeNum, (s->nplace + 1) * sizeof( int ) );
         s->init = realloc( s->init, (S_HEAD + s->nplace + 1) * sizeof( double ) );
         s->placeNum[s->nplace] = (int) a[0];
         s->init[S_HEAD + s->nplace++] = (int) a[1];
         return a[1] >= 0;
      }
      s->tr = realloc( s->tr, (s->ntr + 1) * sizeof( Tr ) );
      s->tr[s->ntr].delay = a[0];
      s->tr[s->ntr].from = findPlace( s, (int) a[1] );
      s->tr[s->ntr].to = findPlace( s, (int) a[2] );
      return a[0] >= 0 && s->tr[s->ntr].from >= 0 && s->tr[s->ntr++].to >= 0;
   }
   if( strcmp( word, "var" ) == 0 || strcmp( word, "tab" ) == 0 ) {
      int isVar = word[0] == 'v';
      Named *n;
      char *name = strtok_r( NULL, " \t\r", &save );
      if( !name || strlen( name ) >= sizeof n->name
          || findNamed( isVar ? s->vars : s->tabs, isVar ? s->nvar : s->ntab, name ) >= 0 )
         return 0;
      if( isVar ) { s->vars = realloc( s->vars, (s->nvar + 1) * sizeof( Named ) ); n = &s->vars[s->nvar++]; }
      else { s->tabs = realloc( s->tabs, (s->ntab + 1) * sizeof( Named ) ); n = &s->tabs[s->ntab++]; }
      strcpy( n->name, name );
      n->vals = NULL;
      n->size = 0;
      while( (word = strtok_r( NULL, " \t\r", &save )) ) {
         v = strtod( word, &end );
         if( *end ) return 0;
         n->vals = realloc( n->vals, (n->size + 1) * sizeof( double ) );
         n->vals[n->size++] = v;
      }
      return isVar ? n->size == 1 : 1;
   }
   return 0;
}

static Sim *getSim( JNIEnv *env, jobject obj )
{
   jint id = (*env)->GetIntField( env, obj,
                                  (*env)->GetFieldID( env, (*env)->GetObjectClass( env, obj ), "_Id", "I" ) );
   if( id >= 1 && id <= g_nsims && g_sims[id - 1] ) return g_sims[id - 1];
   throwMsg( env, EXC, M_SIM );
   return NULL;
}

static void goInitial( Sim *s )
{
   int i;
   for( i = 0; i < s->nstack; i++ ) free( s->stack[i] );
   s->nstack = 0;
   memcpy( s->cur, s->init, stateSize( s ) * sizeof( double ) );
   updateValid( s, NULL, 0 );
}

JNIEXPORT jobject JNICALL Java_com_draririo_moca_MoKSimulator_doCreateFromFile( JNIEnv *env,
                                                                               jclass cls,
                                                                               jstring jpath,
                                                                               jstring options )
{
   char line[4096];
   int lineNo = 0, ok = 1;
   const char *path = (*env)->GetStringUTFChars( env, jpath, NULL );
   FILE *f = fopen( path, "r" );
   Sim *s;
   jobject obj;
   if( f == NULL ) {
      throwMsg( env, EXC, M_OPEN, path );
      (*env)->ReleaseStringUTFChars( env, jpath, path );
      return NULL;
   }
   s = calloc( 1, sizeof( Sim ) );
   s->maxLoop = 1000;
   s->init = calloc( S_HEAD, sizeof( double ) );
   while( ok && fgets( line, sizeof line, f ) ) {
      char *hash = strchr( line, '#' ), copy[4096];
      lineNo++;
      if( hash ) *hash = 0;
      line[strcspn( line, "\n" )] = 0;
      strcpy( copy, line );
      if( !(ok = parseLine( s, line )) ) throwMsg( env, EXC, M_LINE, lineNo, path, copy );
   }
   fclose( f );
   (*env)->ReleaseStringUTFChars( env, jpath, path );
   if( !ok ) { simFree( s ); return NULL; }
   s->cur = calloc( stateSize( s ), sizeof( double ) );
   memcpy( s->cur, s->init, (S_HEAD + s->nplace) * sizeof( double ) );
   free( s->init );
   s->init = s->cur;
   s->cur = malloc( stateSize( s ) * sizeof( double ) );
   goInitial( s );
   forEachOption( env, options, s, simOption );
   g_sims = realloc( g_sims, (g_nsims + 1) * sizeof( Sim * ) );
   g_sims[g_nsims++] = s;
   /* one more slot than transitions, so the scheduler always ends with 0 */
   obj = (*env)->NewObject( env, cls, (*env)->GetMethodID( env, cls, "<init>", "(II)V" ),
                            g_nsims, s->ntr + 1 );
   return obj;
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_doFinalize( JNIEnv *env, jobject obj )
{
   jint id = (*env)->GetIntField( env, obj,
                                  (*env)->GetFieldID( env, (*env)->GetObjectClass( env, obj ), "_Id", "I" ) );
   if( id >= 1 && id <= g_nsims ) { simFree( g_sims[id - 1] ); g_sims[id - 1] = NULL; }
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_setOptions( JNIEnv *env, jobject obj,
                                                                      jstring options )
{
   Sim *s = getSim( env, obj );
   if( s ) forEachOption( env, options, s, simOption );
}

/* ---- lookups and values */

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getInternalPlace( JNIEnv *env,
                                                                            jobject obj, jint n )
{
   Sim *s = getSim( env, obj );
   return s ? findPlace( s, n ) : -1;
}

static jint lookup( JNIEnv *env, jobject obj, jstring jname, int isVar )
{
   Sim *s = getSim( env, obj );
   const char *name;
   jint idx;
   if( !s || !jname ) return -1;
   name = (*env)->GetStringUTFChars( env, jname, NULL );
   idx = isVar ? findNamed( s->vars, s->nvar, name ) : findNamed( s->tabs, s->ntab, name );
   (*env)->ReleaseStringUTFChars( env, jname, name );
   return idx;
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getInternalVar( JNIEnv *env,
                                                                          jobject obj, jstring n )
{
   return lookup( env, obj, n, 1 );
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getInternalTab( JNIEnv *env,
                                                                          jobject obj, jstring n )
{
   return lookup( env, obj, n, 0 );
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getNbrVar( JNIEnv *env, jobject obj )
{
   Sim *s = getSim( env, obj );
   return s ? s->nvar : 0;
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getNbrTab( JNIEnv *env, jobject obj )
{
   Sim *s = getSim( env, obj );
   return s ? s->ntab : 0;
}

/* A bad index gives -1 where the Java method declares no exception */
JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getPlaceValue( JNIEnv *env,
                                                                         jobject obj, jint p )
{
   Sim *s = getSim( env, obj );
   return s && p >= 0 && p < s->nplace ? (jint) MARK( s, s->cur, p ) : -1;
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getTabSize( JNIEnv *env, jobject obj,
                                                                      jint t )
{
   Sim *s = getSim( env, obj );
   return s && t >= 0 && t < s->ntab ? s->tabs[t].size : -1;
}

JNIEXPORT jdouble JNICALL Java_com_draririo_moca_MoKSimulator_getVarValue( JNIEnv *env,
                                                                          jobject obj, jint v )
{
   Sim *s = getSim( env, obj );
   if( s && v >= 0 && v < s->nvar ) return s->vars[v].vals[0];
   if( s ) throwMsg( env, EXC, M_INDEX, v );
   return 0;
}

JNIEXPORT jdouble JNICALL Java_com_draririo_moca_MoKSimulator_getTabValue( JNIEnv *env,
                                                                          jobject obj, jint t,
                                                                          jint row )
{
   Sim *s = getSim( env, obj );
   if( s && t >= 0 && t < s->ntab && row >= 0 && row < s->tabs[t].size ) return s->tabs[t].vals[row];
   if( s ) throwMsg( env, EXC, M_INDEX, t >= 0 && t < s->ntab ? row : t );
   return 0;
}

/* ---- transitions */

JNIEXPORT jboolean JNICALL Java_com_draririo_moca_MoKSimulator_isTrValid( JNIEnv *env,
                                                                         jobject obj, jint t )
{
   Sim *s = getSim( env, obj );
   return s && trValid( s, t );
}

JNIEXPORT jboolean JNICALL Java_com_draririo_moca_MoKSimulator_isTrDeterminist( JNIEnv *env,
                                                                               jobject obj, jint t )
{
   Sim *s = getSim( env, obj );
   return s && t >= 1 && t <= s->ntr;
}

JNIEXPORT jdouble JNICALL Java_com_draririo_moca_MoKSimulator_getTrFiringTime( JNIEnv *env,
                                                                              jobject obj, jint t )
{
   Sim *s = getSim( env, obj );
   return s && trValid( s, t ) ? FIRE( s, s->cur, t ) : 0;
}

JNIEXPORT jboolean JNICALL Java_com_draririo_moca_MoKSimulator_setTrFiringTime( JNIEnv *env,
                                                                               jobject obj, jint t,
                                                                               jdouble fti )
{
   Sim *s = getSim( env, obj );
   if( !s || !trValid( s, t ) ) return JNI_FALSE;
   FIRE( s, s->cur, t ) = fti;
   return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_nextInstantaneousTr( JNIEnv *env,
                                                                               jobject obj )
{
   Sim *s = getSim( env, obj );
   int t;
   for( t = 1; s && t <= s->ntr; t++ )
      if( trValid( s, t ) && s->tr[t - 1].delay == 0 ) return t;
   return 0;
}

/* The valid transition that fires first, lowest number on a tie; 0 when none is valid */
static int firstToFire( Sim *s, const int *skip, int nskip )
{
   int t, best = 0, k;
   for( t = 1; t <= s->ntr; t++ ) {
      for( k = 0; k < nskip && skip[k] != t; k++ );
      if( k < nskip || !trValid( s, t ) ) continue;
      if( best == 0 || FIRE( s, s->cur, t ) < FIRE( s, s->cur, best ) ) best = t;
   }
   return best;
}

JNIEXPORT jintArray JNICALL Java_com_draririo_moca_MoKSimulator_getSheduler( JNIEnv *env,
                                                                            jobject obj )
{
   Sim *s = getSim( env, obj );
   jintArray arr;
   jint *order;
   int n = 0, t;
   if( !s ) return NULL;
   arr = (*env)->GetObjectField( env, obj,
                                 (*env)->GetFieldID( env, (*env)->GetObjectClass( env, obj ), "_Sheduler", "[I" ) );
   order = calloc( s->ntr + 1, sizeof( jint ) );
   while( (t = firstToFire( s, order, n )) ) order[n++] = t;
   (*env)->SetIntArrayRegion( env, arr, 0, s->ntr + 1, order );
   free( order );
   return arr;
}

/* ---- stepping */

/* Fires transition t at its firing time, keeping an undo record; 0 when it throws */
static int fire( JNIEnv *env, Sim *s, int t )
{
   int n = stateSize( s );
   double *before = malloc( n * sizeof( double ) );
   double when = FIRE( s, s->cur, t );
   memcpy( before, s->cur, n * sizeof( double ) );
   if( when > s->cur[S_TIME] ) s->cur[S_LOOP] = 0;
   else if( s->cur[S_LOOP] + 1 > s->maxLoop ) {
      free( before );
      throwMsg( env, LOOP_EXC, M_LOOP, s->maxLoop );
      return 0;
   }
   else s->cur[S_LOOP]++;
   if( s->nstack == s->capStack ) {
      s->capStack = s->capStack ? 2 * s->capStack : 16;
      s->stack = realloc( s->stack, s->capStack * sizeof( double * ) );
   }
   s->stack[s->nstack++] = before;
   if( when > s->cur[S_TIME] ) s->cur[S_TIME] = when;
   s->cur[S_CYCLE]++;
   MARK( s, s->cur, s->tr[t - 1].from )--;
   MARK( s, s->cur, s->tr[t - 1].to )++;
   updateValid( s, before, t );
   return 1;
}

/* Fires the next transition; returns it, or 0 after throwing */
static int step( JNIEnv *env, Sim *s )
{
   int t = firstToFire( s, NULL, 0 );
   if( t == 0 ) { throwMsg( env, EXC, M_NOFIRE ); return 0; }
   return fire( env, s, t ) ? t : 0;
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_goInitialState( JNIEnv *env,
                                                                          jobject obj )
{
   Sim *s = getSim( env, obj );
   if( s ) goInitial( s );
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_goForward( JNIEnv *env, jobject obj,
                                                                     jint n )
{
   Sim *s = getSim( env, obj );
   for( ; s && n > 0 && step( env, s ); n-- );
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_goUntilTime( JNIEnv *env, jobject obj,
                                                                       jdouble time )
{
   Sim *s = getSim( env, obj );
   int t;
   if( !s ) return;
   while( (t = firstToFire( s, NULL, 0 )) && FIRE( s, s->cur, t ) <= time )
      if( !fire( env, s, t ) ) return;
   if( time > s->cur[S_TIME] ) { s->cur[S_TIME] = time; s->cur[S_LOOP] = 0; }
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_goUntilTransition( JNIEnv *env,
                                                                             jobject obj, jint tr )
{
   Sim *s = getSim( env, obj );
   int t;
   if( !s ) return;
   if( tr < 1 || tr > s->ntr ) { throwMsg( env, EXC, M_TR, tr ); return; }
   while( (t = step( env, s )) && t != tr );
}

JNIEXPORT jboolean JNICALL Java_com_draririo_moca_MoKSimulator_goBackward( JNIEnv *env,
                                                                          jobject obj, jint n )
{
   Sim *s = getSim( env, obj );
   if( !s ) return JNI_FALSE;
   for( ; n > 0 && s->nstack > 0; n-- ) {
      double *before = s->stack[--s->nstack];
      memcpy( s->cur, before, stateSize( s ) * sizeof( double ) );
      free( before );
   }
   return n <= 0;
}

JNIEXPORT jdouble JNICALL Java_com_draririo_moca_MoKSimulator_getCurrentTime( JNIEnv *env,
                                                                             jobject obj )
{
   Sim *s = getSim( env, obj );
   return s ? s->cur[S_TIME] : 0;
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getCurrentCycle( JNIEnv *env,
                                                                           jobject obj )
{
   Sim *s = getSim( env, obj );
   return s ? (jint) s->cur[S_CYCLE] : 0;
}

JNIEXPORT jint JNICALL Java_com_draririo_moca_MoKSimulator_getStackSize( JNIEnv *env, jobject obj )
{
   Sim *s = getSim( env, obj );
   return s ? s->nstack : 0;
}

/* ---------------------------------------------------------------------------------------------
 * Code evaluation: numbers, names, + - * / and parentheses. Names are read through
 * help.findVariable: "T" is 1, "F" is 0, other text a number. */

typedef struct {
   JNIEnv *env;
   jobject help;
   const char *code, *p;
   int failed;
} Parser;

static double expr( Parser *ps );

static void skipSpaces( Parser *ps ) { while( isspace( (unsigned char) *ps->p ) ) ps->p++; }

static double syntaxError( Parser *ps )
{
   if( !ps->failed ) throwMsg( ps->env, EXC, M_SYNTAX, (int) (ps->p - ps->code) + 1, ps->code );
   ps->failed = 1;
   return 0;
}

static double variable( Parser *ps, const char *name )
{
   JNIEnv *env = ps->env;
   jmethodID find = (*env)->GetMethodID( env, (*env)->GetObjectClass( env, ps->help ),
                                         "findVariable", "(Ljava/lang/String;)Ljava/lang/String;" );
   jstring jval = (*env)->CallObjectMethod( env, ps->help, find, (*env)->NewStringUTF( env, name ) );
   const char *val;
   char *end;
   double v = 0;
   if( (*env)->ExceptionCheck( env ) ) { ps->failed = 1; return 0; }
   if( jval == NULL ) { throwMsg( env, EXC, M_VAR, name ); ps->failed = 1; return 0; }
   val = (*env)->GetStringUTFChars( env, jval, NULL );
   if( strcmp( val, "T" ) == 0 ) v = 1;
   else if( strcmp( val, "F" ) != 0 ) {
      v = strtod( val, &end );
      if( *end || end == val ) { throwMsg( env, EXC, M_VALUE, name, val ); ps->failed = 1; }
   }
   (*env)->ReleaseStringUTFChars( env, jval, val );
   return v;
}

static double factor( Parser *ps )
{
   double v;
   skipSpaces( ps );
   if( *ps->p == '-' || *ps->p == '+' ) {
      int neg = *ps->p++ == '-';
      v = factor( ps );
      return neg ? -v : v;
   }
   if( *ps->p == '(' ) {
      ps->p++;
      v = expr( ps );
      skipSpaces( ps );
      if( ps->failed ) return 0;
      if( *ps->p != ')' ) return syntaxError( ps );
      ps->p++;
      return v;
   }
   if( isdigit( (unsigned char) *ps->p ) || *ps->p == '.' ) {
      char *end;
      v = strtod( ps->p, &end );
      if( end == ps->p ) return syntaxError( ps );
      ps->p = end;
      return v;
   }
   if( isalpha( (unsigned char) *ps->p ) || *ps->p == '_' ) {
      char name[256];
      size_t n = 0;
      while( (isalnum( (unsigned char) ps->p[n] ) || ps->p[n] == '_') && n < sizeof name - 1 ) {
         name[n] = ps->p[n];
         n++;
      }
      name[n] = 0;
      ps->p += n;
      return variable( ps, name );
   }
   return syntaxError( ps );
}

static double term( Parser *ps )
{
   double v = factor( ps );
   for( skipSpaces( ps ); !ps->failed && (*ps->p == '*' || *ps->p == '/'); skipSpaces( ps ) ) {
      char op = *ps->p++;
      double r = factor( ps );
      v = op == '*' ? v * r : v / r;
   }
   return v;
}

static double expr( Parser *ps )
{
   double v = term( ps );
   for( skipSpaces( ps ); !ps->failed && (*ps->p == '+' || *ps->p == '-'); skipSpaces( ps ) ) {
      char op = *ps->p++;
      double r = term( ps );
      v = op == '+' ? v + r : v - r;
   }
   return v;
}

static double evaluate( JNIEnv *env, jobject help )
{
   jmethodID getCode = (*env)->GetMethodID( env, (*env)->GetObjectClass( env, help ), "getCode",
                                            "()Ljava/lang/String;" );
   jstring jcode = (*env)->CallObjectMethod( env, help, getCode );
   Parser ps = { env, help, NULL, NULL, 0 };
   double v;
   if( (*env)->ExceptionCheck( env ) ) return 0;
   ps.code = jcode ? (*env)->GetStringUTFChars( env, jcode, NULL ) : "";
   ps.p = ps.code;
   v = expr( &ps );
   skipSpaces( &ps );
   if( !ps.failed && *ps.p ) syntaxError( &ps );
   if( jcode ) (*env)->ReleaseStringUTFChars( env, jcode, ps.code );
   return v;
}

JNIEXPORT void JNICALL Java_com_draririo_moca_MoKSimulator_doVerifyCode( JNIEnv *env, jclass cls,
                                                                        jobject help )
{
   evaluate( env, help );
}

JNIEXPORT jdouble JNICALL Java_com_draririo_moca_MoKSimulator_doEvaluateCode( JNIEnv *env,
                                                                             jclass cls,
                                                                             jobject help )
{
   return evaluate( env, help );
}
