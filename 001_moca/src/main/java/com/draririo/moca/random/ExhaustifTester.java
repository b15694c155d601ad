/*
 * Checks that a Generator does not produce the same seed twice over a long stretch of its
 * sequence, working in passes so that only one pass of values is held in memory. Each pass of
 * launch draws _lotNbr lots of _lotSize consecutive seeds and sorts each lot. It then merges the
 * lots with a sorted temporary file (Reference) that holds every value from earlier passes, and
 * writes the union to a new file that becomes the next pass's reference. A value already in the
 * reference ends the run with displayReuse and a false result, while a value repeated inside one
 * pass throws SeedException. Registered TraceListeners are told when each pass begins and ends,
 * are polled for stop requests, and get the final outcome from run.
 */
package com.draririo.moca.random;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ExhaustifTester implements Runnable {

    Generator _generator;
    /**
     * Seed of the first value of the first lot; the chain then continues across all lots and
     * passes without being reseeded.
     */
    long _initSeed;
    int _boucleNbr;
    int _lotNbr;
    int _lotSize;

    /**
     * The defaults cover 10 passes × 10 lots × 1,000,000 values, so the first 100,000,000 seeds of
     * the sequence starting at seed 1.
     */
    public ExhaustifTester(Generator generator) {
        _generator = generator;
        _boucleNbr = 10;
        _lotNbr = 10;
        _lotSize = 1000000;
        _initSeed = 1;
    }

    /**
     * The setters return this so they can be chained before run or launch is called.
     */
    public ExhaustifTester setBoucle(int boucleNbr) {
        _boucleNbr = boucleNbr;
        return this;
    }

    public ExhaustifTester setLotNbr(int lotNbr) {
        _lotNbr = lotNbr;
        return this;
    }

    public ExhaustifTester setLotSize(int lotSize) {
        _lotSize = lotSize;
        return this;
    }

    public ExhaustifTester setInitSeed(long initSeed) {
        _initSeed = initSeed;
        return this;
    }

    /**
     * Callbacks from launch and run, each called on listeners in reverse order of registration.
     * beginBoucle and endBoucle bracket each pass with its 0-based index, and stop is polled with
     * that index and a progress count. displayReuse gets the repeated seed and its 0-based
     * position in the sequence counted from _initSeed, and run calls finnish once.
     */
    public interface TraceListener {

        public void beginBoucle(int idx);

        public void endBoucle(int idx);

        public void displayReuse(long seed, long idx);

        public boolean stop(int idx, int percent);

        public void finnish(boolean ok, Exception e);
    }
    List<TraceListener> _listener = new ArrayList<TraceListener>();

    /**
     * A listener equal to one already registered is not added again.
     */
    public void addTraceListener(TraceListener listener) {
        if (!_listener.contains(listener)) {
            _listener.add(listener);
        }
    }

    public void removeTraceListener(TraceListener listener) {
        _listener.remove(listener);
    }

    /**
     * Console listener: it prints each pass's duration in milliseconds, sends reuse reports and
     * exception messages to standard error, and never asks to stop.
     */
    public static class TraceListenerLog implements TraceListener {

        long startTime;

        @Override
        public void beginBoucle(int boucle) {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void endBoucle(int boucle) {
            long endTime = System.currentTimeMillis();
            System.out.println("End of batch " + boucle + " : " + (endTime - startTime));
        }

        @Override
        public void displayReuse(long seed, long idx) {
            System.err.println("Conflict for seed=" + seed + " at idx=" + idx);
        }

        @Override
        public void finnish(boolean traceOK, Exception e) {
            if (e != null) {
                System.err.println(e.getMessage());
            }
        }

        @Override
        public boolean stop(int boucle, int percent) {
            return false;
        }
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used to
     * create a thread, starting the thread causes the object's
     * <code>run</code> method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may take
     * any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        // Any exception from launch, SeedException or an I/O failure alike, goes to every listener
        // with ok set to false instead of escaping the thread.
        try {
            boolean traceOk = launch();
            for (int i = _listener.size() - 1; i >= 0; i--) {
                _listener.get(i).finnish(traceOk, null);
            }
        } catch (Exception e) {
            for (int i = _listener.size() - 1; i >= 0; i--) {
                _listener.get(i).finnish(false, e);
            }
        }
    }

    /**
     * Returns true as soon as one listener asks to stop; the listeners after it are not polled.
     */
    private boolean stop(int boucle, int percent) {
        for (int i = _listener.size() - 1; i >= 0; i--) {
            if (_listener.get(i).stop(boucle, percent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when a reuse is found, after displayReuse. Returns true when all passes
     * complete or a listener asks to stop. A value held twice within one pass, in one lot or in
     * two, raises SeedException instead.
     */
    public boolean launch() throws SeedException, IOException {
        // The first pass starts from an empty reference, so its merge writes only the lot values.
        Reference reference = new Reference();
        long seed = _initSeed;
        for (int i = 0; i < _boucleNbr; i++) {
            for (int j = _listener.size() - 1; j >= 0; j--) {
                _listener.get(j).beginBoucle(i);
            }
            // Every lot of a pass is in memory at once: with the defaults that is 10 × 1,000,000
            // longs, or 80,000,000 bytes.
            Lot[] lots = new Lot[_lotNbr];
            for (int lotIdx = 0; lotIdx < _lotNbr; lotIdx++) {
                // Second argument is the 0-based position of the lot's first seed in the whole
                // sequence; with the defaults, pass 2 lot 3 gives (2 × 10 + 3) × 1,000,000 =
                // 23,000,000.
                lots[lotIdx] = new Lot(seed, ((long) i * _lotNbr + lotIdx) * _lotSize, _lotSize);
                long[] generateSeeds = lots[lotIdx]._generateSeeds;
                // The lot holds its start seed plus _lotSize - 1 successors. The extra step after
                // the loop makes the next lot start at the following seed, so consecutive lots
                // cover the sequence with no gap or overlap.
                generateSeeds[0] = seed;
                for (int seedIdx = 1; seedIdx < _lotSize; seedIdx++) {
                    seed = _generator.nextSeed(seed, 1);
                    generateSeeds[seedIdx] = seed;
                }
                seed = _generator.nextSeed(seed, 1);
                // Sorting loses the generation order, so the conflict report rebuilds it from
                // _initialSeed. A seed drawn twice within the lot ends up beside itself.
                Arrays.sort(generateSeeds);
                for (int seedIdx = 1; seedIdx < _lotSize; seedIdx++) {
                    if (generateSeeds[seedIdx] == generateSeeds[seedIdx - 1]) {
                        throw new SeedException("Conflit au sein de la boucle " + (i + 1) + "pour seed=" + generateSeeds[seedIdx]);
                    }
                }
            }
            File newReference = null;
            DataOutputStream outputStream = null;
            try {
                // On the first pass the reference has size 0: open creates no stream and the merge
                // loop is skipped.
                reference.open();

                // Count of values the new file will hold, earlier passes plus this one; with the
                // defaults, pass 2 writes 30,000,000 values and so polls every 300,000.
                int total = (i + 1) * _lotNbr * _lotSize;
                // stop is polled every 1% of written values, and percent counts those steps.
                int byInterval = total / 100;
                int percent = 0;
                // Polled once with percent 0 before the temporary file is created, so a listener
                // can cancel a pass before any writing.
                if (stop(i, percent)) {
                    return true;
                }

                newReference = File.createTempFile("Seed", "bin");
                newReference.deleteOnExit();
                outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(newReference), 256 * 1024));
                // Number of lots still scanned by the merge; it only shrinks, after a match with
                // the reference.
                int currentLotNbr = _lotNbr;
                int idx = 0;
                boolean restart = false;
                // For each reference value, lot heads below it are written first and then the
                // reference value itself, so the new file stays in ascending order.
                while (reference.hasMoreLong()) {
                    long ref = reference.nextLong();
                    idx++;
                    long oldLotValue = Long.MAX_VALUE;
                    long lotValue;
                    do {
                        lotValue = Long.MAX_VALUE;
                        int indexLotToRead = -1;
                        // Finds the smallest head among lots whose cursor is not at the end. A
                        // head equal to the smallest one found in an earlier lot means the same
                        // seed is in two lots of this pass. Long.MAX_VALUE means no head was
                        // found.
                        for (int lotIdx = 0; lotIdx < currentLotNbr; lotIdx++) {
                            if (lots[lotIdx]._index < _lotSize) {
                                if (lots[lotIdx]._generateSeeds[lots[lotIdx]._index] == lotValue) {
                                    throw new SeedException("Conflit au sein de la boucle " + (i + 1) + "pour seed=" + lotValue);
                                } else if (lots[lotIdx]._generateSeeds[lots[lotIdx]._index] < lotValue) {
                                    lotValue = lots[lotIdx]._generateSeeds[lots[lotIdx]._index];
                                    indexLotToRead = lotIdx;
                                }
                            }
                        }
                        // The lot value equals a value from an earlier pass, so the seed came
                        // round again. It is recorded but not written, and the lot cursor does not
                        // move. Later lots drop out of the scan, because the report only uses the
                        // lowest-numbered lot with a match.
                        if (lotValue == ref) {
                            restart = true;
                            lots[indexLotToRead]._conflictSeeds.add(lotValue);
                            currentLotNbr = indexLotToRead + 1;
                        } else if (lotValue < ref) {
                            outputStream.writeLong(lotValue);
                            byInterval--;
                            if (byInterval == 0) {
                                percent++;
                                if (stop(i, percent)) {
                                    return true;
                                }
                                byInterval = total / 100;
                            }
                            lots[indexLotToRead]._index++;
                        } else {
                            outputStream.writeLong(ref);
                            byInterval--;
                            if (byInterval == 0) {
                                percent++;
                                if (stop(i, percent)) {
                                    return true;
                                }
                                byInterval = total / 100;
                            }
                        }

                    } while (lotValue < ref);
                }
                // Checks that the reference yielded exactly the count it was created with.
                if (idx != reference._size) {
                    throw new SeedException("Probleme de nombre de valeur dans la reference");
                }
                // Reports the earliest match in generation order within the lowest-numbered lot
                // that has matches. For example, the 5th value of a lot starting at position
                // 23,000,000 is reported at 23,000,004.
                if (restart) {
                    int lotIdx = -1;
                    for (int j = 0; j < _lotNbr; j++) {
                        if (!lots[j]._conflictSeeds.isEmpty()) {
                            lotIdx = j;
                            break;
                        }
                    }
                    if (lotIdx == -1) {
                        throw new SeedException("Conflit non explicite");
                    }
                    long conflictSeed = lots[lotIdx]._initialSeed;
                    for (int intIdx = 0; intIdx < _lotSize; intIdx++) {
                        if (lots[lotIdx]._conflictSeeds.contains(conflictSeed)) {
                            long lotIdxToDisplay = lots[lotIdx]._initialIndex + intIdx;
                            for (int j = _listener.size() - 1; j >= 0; j--) {
                                _listener.get(j).displayReuse(conflictSeed, lotIdxToDisplay);
                            }
                            return false;
                        }
                        conflictSeed = _generator.nextSeed(conflictSeed, 1);
                    }
                    // Reached only if none of the regenerated seeds of that lot is in its conflict
                    // set.
                    throw new SeedException("Conflit non explicite");
                }

                // Once the reference is used up, the remaining lot values are written in ascending
                // order with the same cross-lot duplicate check, until every lot cursor is at its
                // end.
                while (true) {
                    long lotValue = Long.MAX_VALUE;
                    int indexLotToRead = -1;
                    for (int lotIdx = 0; lotIdx < _lotNbr; lotIdx++) {
                        if (lots[lotIdx]._index < _lotSize) {
                            if (lots[lotIdx]._generateSeeds[lots[lotIdx]._index] == lotValue) {
                                throw new SeedException("Conflit au sein de la boucle " + (i + 1) + "pour seed=" + lotValue);
                            } else if (lots[lotIdx]._generateSeeds[lots[lotIdx]._index] < lotValue) {
                                lotValue = lots[lotIdx]._generateSeeds[lots[lotIdx]._index];
                                indexLotToRead = lotIdx;
                            }
                        }
                    }
                    if (lotValue == Long.MAX_VALUE) {
                        break;
                    }
                    outputStream.writeLong(lotValue);
                    byInterval--;
                    if (byInterval == 0) {
                        percent++;
                        if (stop(i, percent)) {
                            return true;
                        }
                        byInterval = total / 100;
                    }
                    lots[indexLotToRead]._index++;
                }
            } finally {
                // Runs on every exit, including the early returns on stop and exceptions; closing
                // the reference also deletes its file, which is not needed after its pass.
                if (outputStream != null) {
                    outputStream.close();
                }
                reference.close();
            }
            // The merged file becomes the next pass's reference, holding every seed drawn so far
            // in ascending order.
            reference = new Reference(newReference, (i + 1) * _lotNbr * _lotSize);
            for (int j = _listener.size() - 1; j >= 0; j--) {
                _listener.get(j).endBoucle(i);
            }
        }
        return true;
    }

    /**
     * Sequential reader over a file of longs written with DataOutputStream, with a known count.
     * The no-argument form is the empty reference of the first pass.
     */
    private static class Reference {

        File _file;
        int _size;
        DataInputStream _stream;
        int _currentIdx;

        Reference(File newReference, int size) {
            _file = newReference;
            _size = size;

        }

        Reference() {
            _size = 0;
        }

        /**
         * A size of 0 means there is no file, so no stream is opened; the read position is reset
         * in both cases.
         */
        void open() throws IOException {
            if (_size > 0) {
                _stream = new DataInputStream(new BufferedInputStream(new FileInputStream(_file)));
            }
            _currentIdx = 0;
        }

        boolean hasMoreLong() {
            return _currentIdx < _size;
        }

        /**
         * Callers check hasMoreLong first, because the count, not the end of the file, limits
         * reading.
         */
        long nextLong() throws IOException {
            _currentIdx++;
            return _stream.readLong();
        }

        /**
         * Deletes the file after closing its stream, so each Reference can be read only once.
         */
        public void close() throws IOException {
            if (_size > 0) {
                _stream.close();
                _file.delete();
            }
        }
    }

    /**
     * Values of one lot: filled in generation order, then sorted in place and read through the
     * _index cursor during the merge.
     */
    private static class Lot {

        long _initialSeed;
        long _initialIndex;
        long[] _generateSeeds;
        int _index;
        /**
         * Values of this lot that were also found in the reference; they are read only to report a
         * reuse.
         */
        HashSet<Long> _conflictSeeds;

        Lot(long initialSeed, long initialIdx, int lotSize) {
            _initialSeed = initialSeed;
            _initialIndex = initialIdx;
            _generateSeeds = new long[lotSize];
            _index = 0;
            _conflictSeeds = new HashSet<Long>();
        }
    }

    private static class SeedException extends Exception {

        public SeedException(String msg) {
            super(msg);
        }
    }
}
