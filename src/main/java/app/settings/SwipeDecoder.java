/*
 * Turns a stream of signed 16-bit samples into bits and passes them to a SignalDecoder, which
 * holds the decode phase, the bit timing values and the collected output. Each feedSample call
 * writes one sample into 64-slot ring buffers and runs the front end chosen by SwipeType and the
 * flag bits: filter, digitize, then clean up glitches. It then looks for a level change ten slots
 * behind the newest sample, so that the front end has finished rewriting those slots. The timed
 * intervals between alternating edges drive an IDLE, PREAMBLE, DATA progression: a run of half-bit
 * pairs arms DATA, and in DATA a 20-slot window of intervals is matched against one- and two-bit
 * shapes and turned into repeated or toggled bits. Adaptive thresholds come from peaks and troughs
 * recorded at edges and drop back to fixed values whenever decoding returns to IDLE.
 */
package app.settings;

/**
 * All state is per instance and changes on every feedSample call, so one instance serves one
 * sample stream fed in order.
 */
final class SwipeDecoder {

    /**
     * writeIndex is the ring slot for the newest sample, and delay1 to delay11 hold writeIndex
     * minus 1 to 11, modulo 64. sampleReadIndex and prevSampleIndex stay 10 and 11 slots behind it
     * for edge detection. dataIndex, windowStart and index0 to index3 walk the 20-slot interval
     * ring used in DATA, and highIndex, lowIndex and periodIndex walk the extreme and period
     * histories.
     */
    private int    periodSum, lowThreshold, highThreshold, highIndex, lowIndex, periodIndex, writeIndex = 0,
                   dataIndex, windowStart, sampleReadIndex, previousInterval, currentInterval, preambleCount,
                   idleCount,
                   delay1, delay2, delay3, delay4, delay5, delay6, delay7, delay8, delay9, delay10, delay11,
                   prevSampleIndex, dataHoldCount, syncState, syncCount, cooldown, lastSignIndex, index0, index1,
                   index2, index3, windowLength, motorolaCooldown, flags;
    /**
     * The 64-slot arrays share the ring positions of inputSamples; periodHistory has 48 slots and
     * edgeIntervals 20. digitized only ever holds 32767, -32768 or the 0 it starts with.
     */
    private int[]  periodHistory, peakFlags, digitized, diffs, absDiffs, products, pulseValues, edgeIntervals;
    /**
     * Mean over all 48 periodHistory slots, recomputed on each accepted preamble pair.
     */
    private double averagePeriod;

    /**
     * Times are values of sampleCount, which grows by one per feedSample call: lastEdgeTime stamps
     * the last timed edge, lastPulseTime the last marked peak in the Diff types, and
     * lastMotorolaEdge the last level toggle in MOTOROLA mode.
     */
    private long lastEdgeTime, sampleCount, lastPulseTime, pulseGap, lastMotorolaEdge;

    /**
     * Bit values are 0 or 1; 2 is a neutral value that emitBit keeps as 2 when asked to toggle,
     * and entering DATA sets lastBit to 1.
     */
    private byte currentBit = (byte) 2, lastBit = (byte) 2;

    /**
     * maxima and minima keep the last 24 peaks and troughs of filtered, one per falling or rising
     * edge; nexusFiltered holds raw samples after glitch repair for the NexusOneWithOldSwiper
     * path.
     */
    private double[] inputSamples, filtered, nexusFiltered, maxima, minima;

    /**
     * Direction of the digitized level change between the read slot and the slot before it.
     */
    enum Edge {

        NO_EDGE,
        RAISING,
        FALLING
    }

    /**
     * previousEdge is NO_EDGE only until the first edge; every later assignment copies a RAISING
     * or FALLING value into it.
     */
    private Edge currentEdge, previousEdge;

    /**
     * Passed on to SignalDecoder; in this class LENGTH mode also pins the thresholds at plus and
     * minus 300 and turns off extreme tracking.
     */
    enum StopReason {

        SILENCE,
        LENGTH
    }

    /**
     * Holds the phase, the bit timing getters, the bit sink and the completion state; every timing
     * test in this class reads its getters.
     */
    private SignalDecoder sampler = null;

    /**
     * Signed value of the last peak marked in the Diff types, or 0 once more than 30 samples pass
     * without one; lastSignIndex is the pulseValues slot holding that peak.
     */
    private int lastSign;

    private SwipeType swipeType;

    /**
     * Selects one of five front ends in feedSample. NORMAL filters or passes raw samples, then
     * digitizes with hysteresis. MOTOROLA toggles the level on strong positive raw peaks.
     * NexusOneWithOldSwiper repairs raw glitches before a delayed filter. The two Diff types mark
     * peaks of a differentiated filtered signal.
     */
    enum SwipeType {

        NORMAL,
        MOTOROLA,
        NexusOneWithOldSwiper,
        DiffNew2K,
        DiffNew4K
    }

    /**
     * Builds the SignalDecoder from mode, bitrate, maxBitrate and masterKeys and resets it. It
     * then sets every ring index and counter so that the first sample lands in slot 0, with delay1
     * to delay11 at 63 down to 53. Edge state starts at NO_EDGE, and both intervals start at
     * 99999.
     */
    public SwipeDecoder(StopReason mode, int bitrate, int maxBitrate, SwipeType type, CryptoUtil[] masterKeys, int flags) {
        swipeType = type;

        sampler = new SignalDecoder(mode, bitrate, maxBitrate, masterKeys);
        this.flags = flags;
        maxima = new double[24];
        minima = new double[24];
        periodHistory = new int[48];
        edgeIntervals = new int[20];
        sampler.reset();
        writeIndex = 0;
        // sampleReadIndex is still 0 here, so this gives ((0 - 10) % 64 + 64) % 64 = 54. Edge
        // detection therefore trails the write slot by ten samples, and since both indices advance
        // together, that lag holds for the life of the decoder.
        sampleReadIndex = wrapIndex(sampleReadIndex, 10, 64);
        sampleCount = 0;
        idleCount = 0;
        currentEdge = Edge.NO_EDGE;
        currentInterval = 99999;
        lastEdgeTime = 0;
        previousEdge = Edge.NO_EDGE;
        previousInterval = 99999;
        preambleCount = 0;
        currentBit = (byte) 2;
        lastBit = (byte) 2;
        inputSamples = new double[64];
        digitized = new int[64];
        filtered = new double[64];
        nexusFiltered = new double[64];
        diffs = new int[64];
        absDiffs = new int[64];
        peakFlags = new int[64];
        products = new int[64];
        pulseValues = new int[64];
        motorolaCooldown = 7;
        lastMotorolaEdge = 0;
        resetThresholds(true);
        resetPeriods();
        // With writeIndex at 0 these come out as 63, 62 and so on down to 53; feedSample then
        // shifts them by one slot per sample instead of recomputing them.
        delay1 = wrapIndex(writeIndex, 1, 64);
        delay2 = wrapIndex(writeIndex, 2, 64);
        delay3 = wrapIndex(writeIndex, 3, 64);
        delay4 = wrapIndex(writeIndex, 4, 64);
        delay5 = wrapIndex(writeIndex, 5, 64);
        delay6 = wrapIndex(writeIndex, 6, 64);
        delay7 = wrapIndex(writeIndex, 7, 64);
        delay8 = wrapIndex(writeIndex, 8, 64);
        delay9 = wrapIndex(writeIndex, 9, 64);
        delay10 = wrapIndex(writeIndex, 10, 64);
        delay11 = wrapIndex(writeIndex, 11, 64);
        // Gives 53, one slot before the read slot, so the first comparison in feedSample is
        // between slots 54 and 53.
        prevSampleIndex = wrapIndex(sampleReadIndex, 1, 64);
        dataHoldCount = 0;
        syncState = 0;
        syncCount = 0;
        cooldown = 8;
        lastSign = 0;
        lastSignIndex = 0;
        lastPulseTime = 0;
        pulseGap = 0;
        // windowStart is 0 here, giving index0 to index3 the values 0, 1, 2 and 3 in the interval
        // ring.
        index0 = windowStart;
        index1 = incrementWrap(index0, 20);
        index2 = incrementWrap(index1, 20);
        index3 = incrementWrap(index2, 20);
        windowLength = 0;
    }

    /**
     * Puts both thresholds back to plus and minus 300 and restarts both extreme histories at slot
     * 0. With clearHistory false the old 24 values stay in place and are overwritten as new edges
     * arrive, so the next update can still average some values recorded before the reset.
     */
    private void resetThresholds(boolean clearHistory) {
        highThreshold = 300;
        lowThreshold = -300;
        highIndex = 0;
        lowIndex = 0;
        if (clearHistory) {
            maxima = new double[24];
            minima = new double[24];
        }
    }

    /**
     * Sets the high threshold from the mean of the 24 stored peaks and the low threshold from the
     * mean of the 24 stored troughs, halved, or quartered when flag bit 4 is set. Integer division
     * runs twice: maxima summing to 48000 give 48000 / 24 / 2 = 1000. The NexusOneWithOldSwiper
     * type, LENGTH mode and flag bit 8 each keep the thresholds at plus and minus 300 instead.
     */
    private void updateThresholds() {
        int maxSum, minSum, i;
        if (swipeType != SwipeType.NexusOneWithOldSwiper) {
            if (sampler.getMode() != StopReason.LENGTH) {
                if ((flags & 8) != 8) {
                    maxSum = 0;
                    minSum = 0;
                    for (i = 0; i < 24; i++) {
                        // Each stored extreme is truncated to int before it is summed; slots not
                        // written since a clearing reset count as 0 and pull the mean toward zero.
                        maxSum += (int) maxima[i];
                        minSum += (int) minima[i];
                    }
                } else {
                    highThreshold = 300;
                    lowThreshold = -300;
                    return;
                }
            } else {
                highThreshold = 300;
                lowThreshold = -300;
                return;
            }
        } else {
            highThreshold = 300;
            lowThreshold = -300;
            return;
        }
        if ((flags & 4) == 4) {
            highThreshold = maxSum / 24 / 4;
            lowThreshold = minSum / 24 / 4;
        } else {
            highThreshold = maxSum / 24 / 2;
            lowThreshold = minSum / 24 / 2;
        }
    }

    /**
     * Empties the 48-slot preamble interval history. It is called when PREAMBLE starts, so once
     * preambleCount reaches 48 every slot holds an interval from the current preamble.
     */
    private void resetPeriods() {
        periodHistory = new int[48];
        periodIndex = 0;
        periodSum = 0;
        averagePeriod = 0.0;
    }

    /**
     * On a rising edge, records the lowest filtered value in the last getSamplesPerBit slots
     * ending at the read slot; on a falling edge, records the highest. It walks backward through
     * the ring and wraps from 0 to 63. The trough before a rise feeds minima and the peak before a
     * fall feeds maxima, so highIndex counts falling edges since the last threshold reset. Nothing
     * is recorded for NexusOneWithOldSwiper or in LENGTH mode.
     */
    private void trackExtremes() {
        int i, j;
        double maxValue;
        double minValue;
        if (swipeType != SwipeType.NexusOneWithOldSwiper) {
            if (sampler.getMode() != StopReason.LENGTH) {
                if (currentEdge == Edge.RAISING) {
                    j = sampleReadIndex;
                    minValue = 32767.0;
                    for (i = 0; i < (int) sampler.getSamplesPerBit(); i++) {
                        if (filtered[j] < minValue) {
                            minValue = filtered[j];
                        }
                        j--;
                        if (j < 0) {
                            j = 63;
                        }
                    }
                    // lowIndex wraps at 24, so the oldest trough is overwritten once 24 are
                    // stored.
                    minima[lowIndex] = minValue;
                    lowIndex = incrementWrap(lowIndex, 24);
                } else {
                    if (currentEdge == Edge.FALLING) {
                        j = sampleReadIndex;
                        maxValue = -32768.0;
                        for (i = 0; i < (int) sampler.getSamplesPerBit(); i++) {
                            if (filtered[j] > maxValue) {
                                maxValue = filtered[j];
                            }
                            j--;
                            if (j < 0) {
                                j = 63;
                            }
                        }
                        maxima[highIndex] = maxValue;
                        highIndex = incrementWrap(highIndex, 24);
                    }
                }
            }
        }
    }

    /**
     * Exposes the phase that feedSample moves between IDLE, PREAMBLE and DATA.
     */
    final SignalDecoder.DecodePhase getSamplerPhase() {
        return sampler.getPhase();
    }

    final boolean isSamplerReady() {
        return sampler.isDataReady();
    }

    /**
     * Inclusive band from getQuarterBitTime to getThreeQuartersBitTime, used for each half of a
     * preamble pair.
     */
    private boolean isInShortRange(double interval) {
        return interval >= sampler.getQuarterBitTime() && interval <= sampler.getThreeQuartersBitTime();
    }

    /**
     * Inclusive band from getSevenQuartersBitTime to getNineQuartersBitTime, used for interval
     * groups expected to span two bits.
     */
    private boolean isInLongRange(double interval) {
        return interval >= sampler.getSevenQuartersBitTime() && interval <= sampler.getNineQuartersBitTime();
    }

    /**
     * Runs one sample through the whole chain and then returns sampler.isComplete(). The order
     * matters: the front end writes the newest slot and may rewrite slots up to 6 back; edge
     * detection then reads the slot 10 back; the phase logic reacts to any edge. Only at the end
     * do the delay indices, the write and read slots and sampleCount advance, so every index used
     * above refers to the same instant.
     */
    final boolean feedSample(short sample) {
        boolean complete;
        inputSamples[writeIndex] = (double) sample;

        if (swipeType == SwipeType.NORMAL) {
            // Flag bit 2 makes the NORMAL path filter every sample; without it, whether filtering
            // runs depends on the phase, as set out below.
            if ((flags & 2) == 2) {
                // Low-pass IIR filter, always applied
                if ((flags & 32) == 32) {
                    // Flag bit 32 picks this coefficient set ahead of the baud-rate choice. The
                    // filter is recursive, so each output also reads the previous eight outputs in
                    // filtered.
                    filtered[writeIndex] = ((1.2254131636585e-05 * inputSamples[writeIndex]) + (9.8033053092680e-05 * inputSamples[delay1]) + (0.00034311568582438 * inputSamples[delay2]) + (0.00068623137164876 * inputSamples[delay3]) + (0.00085778921456095 * inputSamples[delay4]) + (0.00068623137164876 * inputSamples[delay5]) + (0.00034311568582438 * inputSamples[delay6]) + (9.8033053092680e-05 * inputSamples[delay7]) + (1.2254131636585e-05 * inputSamples[delay8]))
                            - ((-5.082691067292929 * filtered[delay1]) + (11.671939441545106 * filtered[delay2]) - (15.716031988819847 * filtered[delay3]) + (13.515543856388458 * filtered[delay4]) - (7.579335682826081 * filtered[delay5]) + (2.700585579498258 * filtered[delay6]) - (0.557983022920296 * filtered[delay7]) + (0.051109942126294 * filtered[delay8]));
                } else {
                    // Below 6000 baud the first of the remaining two sets is used, otherwise the
                    // second; the choice is made again on every sample from getBaudRate.
                    if (sampler.getBaudRate() < 6000) {
                        filtered[writeIndex] = ((0.00122130219055 * inputSamples[writeIndex]) + (0.009770417524403 * inputSamples[delay1]) + (0.034196461335411 * inputSamples[delay2]) + (0.068392922670821 * inputSamples[delay3]) + (0.085491153338527 * inputSamples[delay4]) + (0.068392922670821 * inputSamples[delay5]) + (0.034196461335411 * inputSamples[delay6]) + (0.009770417524403 * inputSamples[delay7]) + (0.00122130219055 * inputSamples[delay8]))
                                - ((-2.18280371723522 * filtered[delay1]) + (2.990304913083172 * filtered[delay2]) - (2.530910169286827 * filtered[delay3]) + (1.500195796490402 * filtered[delay4]) - (0.60090342497911 * filtered[delay5]) + (0.160374894400523 * filtered[delay6]) - (0.02545031672786 * filtered[delay7]) + (0.001845385035817 * filtered[delay8]));
                    } else {
                        filtered[writeIndex] = ((0.015790482894183 * inputSamples[writeIndex]) + (0.126323863153463 * inputSamples[delay1]) + (0.442133521037121 * inputSamples[delay2]) + (0.884267042074242 * inputSamples[delay3]) + (1.105333802592802 * inputSamples[delay4]) + (0.884267042074242 * inputSamples[delay5]) + (0.442133521037121 * inputSamples[delay6]) + (0.126323863153463 * inputSamples[delay7]) + (0.015790482894183 * inputSamples[delay8]))
                                - ((0.703089537654633 * filtered[delay1]) + (1.260523059873258 * filtered[delay2]) + (0.553059169732008 * filtered[delay3]) + (0.392799319753115 * filtered[delay4]) + (0.09882634346948 * filtered[delay5]) + (0.030423827492119 * filtered[delay6]) + (0.003366207326548 * filtered[delay7]) + (0.000276155609659 * filtered[delay8]));
                    }
                }
                // Hysteresis: a value at or above highThreshold drives the level high, a value at
                // or below lowThreshold drives it low, and anything in between keeps the previous
                // slot's level. With thresholds of plus and minus 300, the run 500, 120, -80, -400
                // gives high, high, high, low.
                if (filtered[writeIndex] >= highThreshold) {
                    digitized[writeIndex] = 32767;
                } else {
                    if (filtered[writeIndex] <= lowThreshold) {
                        digitized[writeIndex] = -32768;
                    } else {
                        digitized[writeIndex] = digitized[delay1];
                    }
                }
                // Remove single-sample glitches
                if (sampler.getBaudRate() < 6000 && (flags & 16) != 16) {
                    // A lone high slot between two low slots is forced low, and the reverse. This
                    // rewrites delay1, still nine slots newer than the read slot, so edge
                    // detection never sees the glitch. Flag bit 16, or a rate of 6000 baud or
                    // more, skips this step.
                    if (digitized[delay2] <= -32768 && digitized[delay1] >= 32767 && digitized[writeIndex] <= -32768) {
                        digitized[delay1] = -32768;
                    } else {
                        if (digitized[delay2] >= 32767 && digitized[delay1] <= -32768 && digitized[writeIndex] >= 32767) {
                            digitized[delay1] = 32767;
                        }
                    }
                }
                // Remove two-sample glitches
                if (sampler.getBaudRate() < 5000) {
                    // A two-slot run between opposite levels, such as low, high, high, low,
                    // becomes all low, and the reverse; this applies only below 5000 baud, and no
                    // flag turns it off.
                    if (digitized[delay3] <= -32768 && digitized[delay2] >= 32767 && digitized[delay1] >= 32767 && digitized[writeIndex] <= -32768) {
                        digitized[delay1] = -32768;
                        digitized[delay2] = -32768;
                    } else {
                        if (digitized[delay3] >= 32767 && digitized[delay2] <= -32768 && digitized[delay1] <= -32768 && digitized[writeIndex] >= 32767) {
                            digitized[delay1] = 32767;
                            digitized[delay2] = 32767;
                        }
                    }
                }
            } else {
                // Without flag bit 2, the filter runs only while the phase is past IDLE, while
                // dataHoldCount is still counting down from the 150 set at preamble start, or
                // while syncState is nonzero. Flag bit 1 turns the filter off entirely, and raw
                // samples are digitized instead.
                if ((sampler.getPhase() != SignalDecoder.DecodePhase.IDLE || dataHoldCount != 0 || syncState != 0) && (flags & 1) != 1) {
                    if ((flags & 32) == 32) {
                        filtered[writeIndex] = ((1.2254131636585e-05 * inputSamples[writeIndex]) + (9.8033053092680e-05 * inputSamples[delay1]) + (0.00034311568582438 * inputSamples[delay2]) + (0.00068623137164876 * inputSamples[delay3]) + (0.00085778921456095 * inputSamples[delay4]) + (0.00068623137164876 * inputSamples[delay5]) + (0.00034311568582438 * inputSamples[delay6]) + (9.8033053092680e-05 * inputSamples[delay7]) + (1.2254131636585e-05 * inputSamples[delay8]))
                                - ((-5.082691067292929 * filtered[delay1]) + (11.671939441545106 * filtered[delay2]) - (15.716031988819847 * filtered[delay3]) + (13.515543856388458 * filtered[delay4]) - (7.579335682826081 * filtered[delay5]) + (2.700585579498258 * filtered[delay6]) - (0.557983022920296 * filtered[delay7]) + (0.051109942126294 * filtered[delay8]));
                    } else {
                        if (sampler.getBaudRate() < 6000) {
                            filtered[writeIndex] = ((0.00122130219055 * inputSamples[writeIndex]) + (0.009770417524403 * inputSamples[delay1]) + (0.034196461335411 * inputSamples[delay2]) + (0.068392922670821 * inputSamples[delay3]) + (0.085491153338527 * inputSamples[delay4]) + (0.068392922670821 * inputSamples[delay5]) + (0.034196461335411 * inputSamples[delay6]) + (0.009770417524403 * inputSamples[delay7]) + (0.00122130219055 * inputSamples[delay8]))
                                    - ((-2.18280371723522 * filtered[delay1]) + (2.990304913083172 * filtered[delay2]) - (2.530910169286827 * filtered[delay3]) + (1.500195796490402 * filtered[delay4]) - (0.60090342497911 * filtered[delay5]) + (0.160374894400523 * filtered[delay6]) - (0.02545031672786 * filtered[delay7]) + (0.001845385035817 * filtered[delay8]));
                        } else {
                            filtered[writeIndex] = ((0.015790482894183 * inputSamples[writeIndex]) + (0.126323863153463 * inputSamples[delay1]) + (0.442133521037121 * inputSamples[delay2]) + (0.884267042074242 * inputSamples[delay3]) + (1.105333802592802 * inputSamples[delay4]) + (0.884267042074242 * inputSamples[delay5]) + (0.442133521037121 * inputSamples[delay6]) + (0.126323863153463 * inputSamples[delay7]) + (0.015790482894183 * inputSamples[delay8]))
                                    - ((0.703089537654633 * filtered[delay1]) + (1.260523059873258 * filtered[delay2]) + (0.553059169732008 * filtered[delay3]) + (0.392799319753115 * filtered[delay4]) + (0.09882634346948 * filtered[delay5]) + (0.030423827492119 * filtered[delay6]) + (0.003366207326548 * filtered[delay7]) + (0.000276155609659 * filtered[delay8]));
                        }
                    }
                    // dataHoldCount counts down only on samples that take this filtered branch.
                    if (dataHoldCount > 0) {
                        dataHoldCount--;
                    }
                } else {
                    // Raw pass-through; because the filter is recursive, its feedback terms read
                    // these raw values when filtering starts again.
                    filtered[writeIndex] = inputSamples[writeIndex];
                }
                if (filtered[writeIndex] >= highThreshold) {
                    digitized[writeIndex] = 32767;
                } else {
                    if (filtered[writeIndex] <= lowThreshold) {
                        digitized[writeIndex] = -32768;
                    } else {
                        digitized[writeIndex] = digitized[delay1];
                    }
                }
                if (sampler.getBaudRate() < 6000 && (flags & 16) != 16) {
                    if (digitized[delay2] <= -32768 && digitized[delay1] >= 32767 && digitized[writeIndex] <= -32768) {
                        digitized[delay1] = -32768;
                    } else {
                        if (digitized[delay2] >= 32767 && digitized[delay1] <= -32768 && digitized[writeIndex] >= 32767) {
                            digitized[delay1] = 32767;
                        }
                    }
                }
                if (sampler.getBaudRate() < 5000) {
                    if (digitized[delay3] <= -32768 && digitized[delay2] >= 32767 && digitized[delay1] >= 32767 && digitized[writeIndex] <= -32768) {
                        digitized[delay1] = -32768;
                        digitized[delay2] = -32768;
                    } else {
                        if (digitized[delay3] >= 32767 && digitized[delay2] <= -32768 && digitized[delay1] <= -32768 && digitized[writeIndex] >= 32767) {
                            digitized[delay1] = 32767;
                            digitized[delay2] = 32767;
                        }
                    }
                }
            }
        } else {
            if (swipeType == SwipeType.MOTOROLA) {
                // The raw sample is kept unfiltered. The level is written five slots back, once
                // the peak test has five newer and five older samples around that slot.
                filtered[writeIndex] = inputSamples[writeIndex];
                // motorolaCooldown holds the level for 7 samples after each toggle; it starts at
                // 7, so the first samples after construction cannot toggle either.
                if (motorolaCooldown == 0) {
                    // delay5 is a peak when it is at least as large as every other slot from the
                    // newest back to delay10 and at least 7000, so only positive peaks qualify.
                    if (filtered[delay5] >= filtered[delay10] && filtered[delay5] >= filtered[delay9] && filtered[delay5] >= filtered[delay8] && filtered[delay5] >= filtered[delay7] && filtered[delay5] >= filtered[delay6] && filtered[delay5] >= filtered[writeIndex] && filtered[delay5] >= filtered[delay1] && filtered[delay5] >= filtered[delay2] && filtered[delay5] >= filtered[delay3] && filtered[delay5] >= filtered[delay4] && filtered[delay5] >= 7000.0 && (filtered[delay5] > 0.0 || filtered[wrapIndex(writeIndex, 4, 64)] > 0.0)) {
                        // A peak 15, 16 or 17 samples after the last toggle is ignored and the
                        // level is held, while any other spacing toggles. With a cooldown of 7,
                        // the closest possible spacing between toggles is 8 samples.
                        if (sampleCount - lastMotorolaEdge <= 14 || sampleCount - lastMotorolaEdge >= 18) {
                            // Flips the level relative to the slot 6 back, which an earlier call
                            // filled as its delay5, so each accepted peak yields exactly one edge.
                            if (digitized[wrapIndex(writeIndex, 6, 64)] >= 0) {
                                digitized[delay5] = -32768;
                            } else {
                                digitized[delay5] = 32767;
                            }
                            motorolaCooldown = 7;
                            lastMotorolaEdge = sampleCount;
                        } else {
                            digitized[delay5] = digitized[wrapIndex(writeIndex, 6, 64)];
                        }
                    } else {
                        digitized[delay5] = digitized[wrapIndex(writeIndex, 6, 64)];
                    }
                } else {
                    digitized[delay5] = digitized[wrapIndex(writeIndex, 6, 64)];
                    if (motorolaCooldown > 0) {
                        motorolaCooldown--;
                    }
                }
            } else {
                if (swipeType == SwipeType.NexusOneWithOldSwiper) {
                    // Raw samples go into nexusFiltered, where single- and two-slot glitches are
                    // repaired before filtering. The tests compare against 32767 and -32768, so
                    // only samples at the 16-bit limits are touched.
                    nexusFiltered[writeIndex] = inputSamples[writeIndex];
                    if (nexusFiltered[delay2] <= -32768.0 && nexusFiltered[delay1] >= 32767.0 && nexusFiltered[writeIndex] <= -32768.0) {
                        nexusFiltered[delay1] = -32768.0;
                    } else {
                        if (nexusFiltered[delay2] >= 32767.0 && nexusFiltered[delay1] <= -32768.0 && nexusFiltered[writeIndex] >= 32767.0) {
                            nexusFiltered[delay1] = 32767.0;
                        }
                    }
                    if (nexusFiltered[delay3] <= -32768.0 && nexusFiltered[delay2] >= 32767.0 && nexusFiltered[delay1] >= 32767.0 && nexusFiltered[writeIndex] <= -32768.0) {
                        nexusFiltered[delay1] = -32768.0;
                        nexusFiltered[delay2] = -32768.0;
                    } else {
                        if (nexusFiltered[delay3] >= 32767.0 && nexusFiltered[delay2] <= -32768.0 && nexusFiltered[delay1] <= -32768.0 && nexusFiltered[writeIndex] >= 32767.0) {
                            nexusFiltered[delay1] = 32767.0;
                            nexusFiltered[delay2] = 32767.0;
                        }
                    }
                    // The filter runs three slots behind the newest sample, so its inputs, delay3
                    // to delay11, are past the reach of the glitch repair above. Digitizing and
                    // the later cleanup shift three slots back as well, and they still finish
                    // before the read slot 10 back.
                    filtered[delay3] = ((0.00122130219055 * nexusFiltered[delay3]) + (0.009770417524403 * nexusFiltered[delay4]) + (0.034196461335411 * nexusFiltered[delay5]) + (0.068392922670821 * nexusFiltered[delay6]) + (0.085491153338527 * nexusFiltered[delay7]) + (0.068392922670821 * nexusFiltered[delay8]) + (0.034196461335411 * nexusFiltered[delay9]) + (0.009770417524403 * nexusFiltered[delay10]) + (0.00122130219055 * nexusFiltered[delay11]))
                            - ((-2.18280371723522 * filtered[delay4]) + (2.990304913083172 * filtered[delay5]) - (2.530910169286827 * filtered[delay6]) + (1.500195796490402 * filtered[delay7]) - (0.60090342497911 * filtered[delay8]) + (0.160374894400523 * filtered[delay9]) - (0.02545031672786 * filtered[delay10]) + (0.001845385035817 * filtered[delay11]));
                    if (filtered[delay3] >= highThreshold) {
                        digitized[delay3] = 32767;
                    } else {
                        if (filtered[delay3] <= lowThreshold) {
                            digitized[delay3] = -32768;
                        } else {
                            digitized[delay3] = digitized[delay4];
                        }
                    }
                    if (digitized[delay5] <= -32768 && digitized[delay4] >= 32767 && digitized[delay3] <= -32768) {
                        digitized[delay4] = -32768;
                    } else {
                        if (digitized[delay5] >= 32767 && digitized[delay4] <= -32768 && digitized[delay3] >= 32767) {
                            digitized[delay4] = 32767;
                        }
                    }
                    if (digitized[delay6] <= -32768 && digitized[delay5] >= 32767 && digitized[delay4] >= 32767 && digitized[delay3] <= -32768) {
                        digitized[delay4] = -32768;
                        digitized[delay5] = -32768;
                    } else {
                        if (digitized[delay6] >= 32767 && digitized[delay5] <= -32768 && digitized[delay4] <= -32768 && digitized[delay3] >= 32767) {
                            digitized[delay4] = 32767;
                            digitized[delay5] = 32767;
                        }
                    }
                } else {
                    if (swipeType == SwipeType.DiffNew2K) {
                        filtered[writeIndex] = ((5.6153572214e-05 * inputSamples[writeIndex]) + (0.00044922857771 * inputSamples[delay1]) + (0.001572300021984 * inputSamples[delay2]) + (0.003144600043967 * inputSamples[delay3]) + (0.003930750054959 * inputSamples[delay4]) + (0.003144600043967 * inputSamples[delay5]) + (0.001572300021984 * inputSamples[delay6]) + (0.00044922857771 * inputSamples[delay7]) + (5.6153572214e-05 * inputSamples[delay8]))
                            - ((-4.355808286466951 * filtered[delay1]) + (8.818291617321238 * filtered[delay2]) - (10.652441899879769 * filtered[delay3]) + (8.326165573036315 * filtered[delay4]) - (4.286901445233071 * filtered[delay5]) + (1.414001912920507 * filtered[delay6]) - (0.272318832763285 * filtered[delay7]) + (0.023386675551722 * filtered[delay8]));
                        // Signed change of the filtered signal across two samples, truncated to
                        // int; absDiffs keeps its magnitude for the peak test.
                        diffs[writeIndex] = (int) (filtered[writeIndex] - filtered[delay2]);
                        absDiffs[writeIndex] = Math.abs(diffs[writeIndex]);
                        // Mark a local peak of the differentiated signal
                        peakFlags[delay5] = 0;
                        // delay5 is marked when its magnitude is at least 100 and not below the
                        // newest slot or the slots 1, 2, 8, 9 and 10 back; slots 3, 4, 6 and 7 are
                        // not compared. A mark sets cooldown to 8, which the following decrement
                        // turns into 7, so marks are at least 8 samples apart.
                        if (cooldown == 0 && absDiffs[delay5] >= 100 && absDiffs[delay5] - absDiffs[delay8] >= 0 && absDiffs[delay5] - absDiffs[delay9] >= 0 && absDiffs[delay5] - absDiffs[delay10] >= 0 && absDiffs[delay5] - absDiffs[delay2] >= 0 && absDiffs[delay5] - absDiffs[delay1] >= 0 && absDiffs[delay5] - absDiffs[writeIndex] >= 0) {
                            peakFlags[delay5] = 1;
                            cooldown = 8;
                        }
                        if (cooldown > 0) {
                            cooldown--;
                        }
                        // products holds the signed difference at a marked slot and 0 elsewhere,
                        // so its sign gives the direction of the peak.
                        products[delay5] = peakFlags[delay5] * diffs[delay5];
                        // The slot 31 back was read as the output slot on the previous call;
                        // clearing it keeps a mark from being read again when the 64-slot ring
                        // comes round.
                        pulseValues[wrapIndex(writeIndex, 31, 64)] = 0;
                        // Gap since the last marked peak, taken before lastPulseTime moves on.
                        pulseGap = sampleCount - lastPulseTime;
                        if (products[delay5] > 0) {
                            pulseValues[delay5] = products[delay5];
                            // For two same-sign peaks within 30 samples, the earlier one is
                            // erased, so only the last of a same-sign run reaches the output. For
                            // example, +500 followed twelve samples later by +600 leaves only
                            // +600.
                            if (lastSign > 0 && pulseGap <= 30) {
                                pulseValues[lastSignIndex] = 0;
                            }
                            lastSign = pulseValues[delay5];
                            lastSignIndex = delay5;
                            lastPulseTime = sampleCount;
                        } else {
                            if (products[delay5] < 0) {
                                pulseValues[delay5] = products[delay5];
                                if (lastSign < 0 && pulseGap <= 30) {
                                    pulseValues[lastSignIndex] = 0;
                                }
                                lastSign = pulseValues[delay5];
                                lastSignIndex = delay5;
                                lastPulseTime = sampleCount;
                            }
                        }
                        // After more than 30 samples without a peak, the sign memory is dropped,
                        // so the next peak cannot erase an older one.
                        if (pulseGap > 30) {
                            lastSign = 0;
                        }
                        // Output reads pulseValues 30 back, 25 samples after a mark is written at
                        // 5 back, which gives a later same-sign mark within that span time to
                        // erase it. A positive mark drives the level high, a negative one drives
                        // it low, and no mark holds the level.
                        if (pulseValues[wrapIndex(writeIndex, 30, 64)] > 0) {
                            digitized[writeIndex] = 32767;
                        } else {
                            if (pulseValues[wrapIndex(writeIndex, 30, 64)] < 0) {
                                digitized[writeIndex] = -32768;
                            } else {
                                digitized[writeIndex] = digitized[delay1];
                            }
                        }
                    } else {
                        if (swipeType == SwipeType.DiffNew4K) {
                            filtered[writeIndex] = ((0.000189134728832 * inputSamples[writeIndex]) + (0.00151307783066 * inputSamples[delay1]) + (0.005295772407309 * inputSamples[delay2]) + (0.010591544814617 * inputSamples[delay3]) + (0.013239431018271 * inputSamples[delay4]) + (0.010591544814617 * inputSamples[delay5]) + (0.005295772407309 * inputSamples[delay6]) + (0.00151307783066 * inputSamples[delay7]) + (0.000189134728832 * inputSamples[delay8]))
                                - ((-3.630227895916819 * filtered[delay1]) + (6.428098786417692 * filtered[delay2]) - (6.942983628806667 * filtered[delay3]) + (4.932067023910494 * filtered[delay4]) - (2.335152309910459 * filtered[delay5]) + (0.715004275771348 * filtered[delay6]) - (0.128800362342363 * filtered[delay7]) + (0.01041260145788 * filtered[delay8]));
                            // Same scheme as DiffNew2K, with its own coefficients, a difference
                            // over three samples and a neighbour test against the slots 2, 3, 7
                            // and 8 back. Its cooldown of 4 keeps marks at least 4 samples apart.
                            diffs[writeIndex] = (int) (filtered[writeIndex] - filtered[delay3]);
                            absDiffs[writeIndex] = Math.abs(diffs[writeIndex]);
                            peakFlags[delay5] = 0;
                            if (cooldown == 0 && absDiffs[delay5] >= 100 && absDiffs[delay5] - absDiffs[delay7] >= 0 && absDiffs[delay5] - absDiffs[delay8] >= 0 && absDiffs[delay5] - absDiffs[delay3] >= 0 && absDiffs[delay5] - absDiffs[delay2] >= 0) {
                                peakFlags[delay5] = 1;
                                cooldown = 4;
                            }
                            if (cooldown > 0) {
                                cooldown--;
                            }
                            products[delay5] = peakFlags[delay5] * diffs[delay5];
                            pulseValues[wrapIndex(writeIndex, 31, 64)] = 0;
                            pulseGap = sampleCount - lastPulseTime;
                            if (products[delay5] > 0) {
                                pulseValues[delay5] = products[delay5];
                                if (lastSign > 0 && pulseGap <= 30) {
                                    pulseValues[lastSignIndex] = 0;
                                }
                                lastSign = pulseValues[delay5];
                                lastSignIndex = delay5;
                                lastPulseTime = sampleCount;
                            } else {
                                if (products[delay5] < 0) {
                                    pulseValues[delay5] = products[delay5];
                                    if (lastSign < 0 && pulseGap <= 30) {
                                        pulseValues[lastSignIndex] = 0;
                                    }
                                    lastSign = pulseValues[delay5];
                                    lastSignIndex = delay5;
                                    lastPulseTime = sampleCount;
                                }
                            }
                            if (pulseGap > 30) {
                                lastSign = 0;
                            }
                            if (pulseValues[wrapIndex(writeIndex, 30, 64)] > 0) {
                                digitized[writeIndex] = 32767;
                            } else {
                                if (pulseValues[wrapIndex(writeIndex, 30, 64)] < 0) {
                                    digitized[writeIndex] = -32768;
                                } else {
                                    digitized[writeIndex] = digitized[delay1];
                                }
                            }
                        }
                    }
                }
            }
        }
        // Edges are read at sampleReadIndex, 10 slots behind the newest sample, after every front
        // end has finished rewriting the slots it owns.
        if (digitized[sampleReadIndex] > digitized[prevSampleIndex]) {
            currentEdge = Edge.RAISING;
        } else {
            if (digitized[sampleReadIndex] < digitized[prevSampleIndex]) {
                currentEdge = Edge.FALLING;
            } else {
                currentEdge = Edge.NO_EDGE;
            }
        }
        // Only an edge opposite to the previous one is timed; currentInterval is the sample count
        // since the last timed edge. A repeat in the same direction is not timed.
        if (currentEdge == Edge.RAISING && previousEdge == Edge.FALLING || currentEdge == Edge.FALLING && (previousEdge == Edge.RAISING)) {
            currentInterval = (int) (sampleCount - lastEdgeTime);
            idleCount = 0;
            if (sampler.getPhase() == SignalDecoder.DecodePhase.IDLE) {
                // From IDLE, two consecutive intervals that each pass isInShortRange and together
                // pass isNearPeriod start PREAMBLE, with cleared thresholds and period history and
                // 150 samples of forced filtering.
                if (isNearPeriod(currentInterval + previousInterval) && isInShortRange(currentInterval) && isInShortRange(previousInterval)) {
                    sampler.setPhase(SignalDecoder.DecodePhase.PREAMBLE);
                    preambleCount = 0;
                    resetThresholds(true);
                    resetPeriods();
                    dataHoldCount = 150;
                } else {
                    sampler.setPhase(SignalDecoder.DecodePhase.IDLE);
                    // Each rejected pair also restarts extreme tracking at slot 0.
                    resetThresholds(false);
                }
            } else {
                if (sampler.getPhase() != SignalDecoder.DecodePhase.PREAMBLE) {
                    if (sampler.getPhase() == SignalDecoder.DecodePhase.DATA) {
                        // DATA keeps its intervals in a 20-slot ring, where windowStart marks the
                        // oldest interval not yet turned into bits, and emitBit advances it.
                        edgeIntervals[dataIndex] = currentInterval;
                        index0 = windowStart;
                        index1 = incrementWrap(index0, 20);
                        index2 = incrementWrap(index1, 20);
                        index3 = incrementWrap(index2, 20);
                        // windowLength counts the stored intervals from windowStart up to, but not
                        // including, the one just written. For example, windowStart 18 and
                        // dataIndex 3 give 3 + 20 - 18 = 5, enough to decode.
                        if (dataIndex < windowStart) {
                            windowLength = dataIndex + 20 - windowStart;
                        } else {
                            windowLength = dataIndex - windowStart;
                        }
                        // Patterns are tried longest first. Each emitBit(0) consumes two intervals
                        // and each emitBit(1) one, so one outcome consumes between one and four
                        // intervals.
                        if (windowLength >= 5) {
                            // Four intervals that together span two bit times read as two
                            // unchanged bits.
                            if (isInLongRange(edgeIntervals[index0] + edgeIntervals[index1] + edgeIntervals[index2] + edgeIntervals[index3])) {
                                emitBit(0);
                                emitBit(0);
                            } else {
                                // Two short intervals followed by one near a full bit read as a
                                // repeat followed by a toggle. With samplesPerBit 100, the ratio
                                // bands here are 20 to 80 and 70 to 130 samples.
                                if (isInLongRange(edgeIntervals[index0] + edgeIntervals[index1] + edgeIntervals[index2]) && isInRatioRange(edgeIntervals[index0], 0.2, 0.8) && isInRatioRange(edgeIntervals[index1], 0.2, 0.8) && isInRatioRange(edgeIntervals[index2], 0.7, 1.3)) {
                                    emitBit(0);
                                    emitBit(1);
                                } else {
                                    // The mirror case: one full-bit interval followed by two short
                                    // ones gives a toggle followed by a repeat.
                                    if (isInLongRange(edgeIntervals[index0] + edgeIntervals[index1] + edgeIntervals[index2]) && isInRatioRange(edgeIntervals[index0], 0.7, 1.3) && isInRatioRange(edgeIntervals[index1], 0.2, 0.8) && isInRatioRange(edgeIntervals[index2], 0.2, 0.8)) {
                                        emitBit(1);
                                        emitBit(0);
                                    } else {
                                        // Two full-bit intervals spanning two bit times give two
                                        // toggles.
                                        if (isInLongRange(edgeIntervals[index0] + edgeIntervals[index1]) && isInRatioRange(edgeIntervals[index0], 0.7, 1.3) && isInRatioRange(edgeIntervals[index1], 0.7, 1.3)) {
                                            emitBit(1);
                                            emitBit(1);
                                        } else {
                                            // Fallbacks decode one step at a time from the oldest
                                            // interval: a pair spanning one bit is a repeat, and a
                                            // single interval spanning one bit is a toggle.
                                            if (isNearPeriod(edgeIntervals[index0] + edgeIntervals[index1])) {
                                                emitBit(0);
                                            } else {
                                                if (isNearPeriod(edgeIntervals[index0])) {
                                                    emitBit(1);
                                                } else {
                                                    // A first interval of 0.75 to 2 bit lengths is still
                                                    // taken as a toggle. The next checks also consume
                                                    // index0 as a toggle before the pattern they find in
                                                    // index1 and index2.
                                                    if (isInRatioRange(edgeIntervals[index0], 0.75, 2.0)) {
                                                        emitBit(1);
                                                    } else {
                                                        if (isNearPeriod(edgeIntervals[index1] + edgeIntervals[index2])) {
                                                            emitBit(1);
                                                            emitBit(0);
                                                        } else {
                                                            if (isInRatioRange(edgeIntervals[index1], 0.75, 2.0)) {
                                                                emitBit(1);
                                                                emitBit(1);
                                                            } else {
                                                                // Nothing matched, so decoding returns to IDLE.
                                                                sampler.setPhase(SignalDecoder.DecodePhase.IDLE);
                                                                resetThresholds(false);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Advances the write slot whether or not bits were emitted; the window
                        // keeps filling until it holds at least 5 unconsumed intervals.
                        dataIndex = incrementWrap(dataIndex, 20);
                        trackExtremes();
                        // highIndex reaches 21 after 21 falling edges since the last threshold
                        // reset. The next rising edge leaves highIndex unchanged, so it recomputes
                        // the thresholds again. After that, the index wraps at 24, so the next
                        // update comes 24 falling edges later.
                        if (highIndex == 21) {
                            updateThresholds();
                        }
                    }
                } else {
                    // PREAMBLE ends when a short interval is followed by one near a full bit, the
                    // pair spans five to seven quarter-bit times, and one of two conditions holds.
                    // Either at least 48 preamble pairs were counted with averagePeriod in the
                    // two-fifths to three-fifths band, or syncState is 2 with syncCount above
                    // zero.
                    if ((currentInterval + previousInterval >= sampler.getFiveQuartersBitTime() && currentInterval + previousInterval <= sampler.getSevenQuartersBitTime()) && isNearPeriod(currentInterval) && isInShortRange(previousInterval) && (preambleCount >= 48 && averagePeriod >= sampler.getTwoFifthsBitTime() && averagePeriod <= sampler.getThreeFifthsBitTime() || syncState == 2 && syncCount > 0)) {
                        // lastBit starts at 1, so the first emitBit(1) writes 0 and the first
                        // emitBit(0) writes 1.
                        lastBit = 1;
                        sampler.setPhase(SignalDecoder.DecodePhase.DATA);
                        updateThresholds();
                        // The interval ring is cleared and both its positions restart at 0, so no
                        // preamble interval is decoded as data.
                        for (int i = 0; i < 20; i++) {
                            edgeIntervals[i] = 0;
                        }
                        dataIndex = 0;
                        windowStart = 0;
                        if (syncState == 1) {
                            syncState = 2;
                        }
                        if (syncCount > 0) {
                            syncCount--;
                        } else {
                            syncState = 0;
                        }
                    } else {
                        // Any other pair spanning one bit counts as preamble and adds the current
                        // interval to the period history; a pair that fails ends the preamble.
                        if (isNearPeriod(currentInterval + previousInterval)) {
                            preambleCount++;
                            trackExtremes();
                            if (highIndex == 21) {
                                updateThresholds();
                            }
                            int interval = currentInterval;
                            // The acceptance band for one preamble interval starts at 0.35 to 0.65
                            // of samplesPerBit; min is then lowered to at most samplesPerBit - 2,
                            // and max is raised to at least samplesPerBit + 2. With samplesPerBit
                            // 100 this gives 35 and 65, max then becomes 102, and intervals from
                            // 35 to 102 are accepted.
                            int min = (int) (sampler.getSamplesPerBit() * 0.7 / 2.0);
                            int max = (int) (sampler.getSamplesPerBit() * 1.3 / 2.0);
                            int bitSamples = (int) sampler.getSamplesPerBit();
                            if (min > bitSamples - 2) {
                                min = bitSamples - 2;
                            }
                            if (max < bitSamples + 2) {
                                max = bitSamples + 2;
                            }
                            if (interval < min || interval > max) {
                                // An out-of-band interval is stored as 9999, which adds 9999 / 48,
                                // about 208, to averagePeriod until 48 later entries have
                                // overwritten it.
                                interval = 9999;
                            }
                            // Running sum: subtract the entry being overwritten and add the new
                            // one, so the sum matches the 48 slots without summing them again.
                            periodSum = (periodSum - periodHistory[periodIndex]) + interval;
                            periodHistory[periodIndex] = interval;
                            // Divides by 48 even while fewer slots are filled; the exit test also
                            // needs a preambleCount of at least 48, and by then every slot holds a
                            // preamble interval.
                            averagePeriod = periodSum / 48.0;
                            periodIndex = incrementWrap(periodIndex, 48);
                        } else {
                            sampler.setPhase(SignalDecoder.DecodePhase.IDLE);
                            resetThresholds(false);
                        }
                    }
                }
            }
            // The timed edge becomes the reference for the next interval.
            lastEdgeTime = sampleCount;
            previousEdge = currentEdge;
            previousInterval = currentInterval;
        } else {
            // First edge seen by this instance: timing starts here, previousInterval is set to
            // 99999 and the phase stays IDLE.
            if (currentEdge != Edge.NO_EDGE && previousEdge == Edge.NO_EDGE) {
                lastEdgeTime = sampleCount;
                previousEdge = currentEdge;
                previousInterval = 99999;
                sampler.setPhase(SignalDecoder.DecodePhase.IDLE);
                resetThresholds(false);
            }
        }
        // idleCount is zeroed on each timed edge and grows on every sample; more than
        // getSixBitTime samples without a timed edge drop decoding back to IDLE.
        idleCount++;
        if (idleCount > sampler.getSixBitTime()) {
            idleCount = 0;
            sampler.setPhase(SignalDecoder.DecodePhase.IDLE);
            resetThresholds(false);
        }
        // Shifts the delay indices by one slot instead of recomputing them, which keeps delayK
        // equal to writeIndex minus K, modulo 64, for the next call.
        delay11 = delay10;
        delay10 = delay9;
        delay9 = delay8;
        delay8 = delay7;
        delay7 = delay6;
        delay6 = delay5;
        delay5 = delay4;
        delay4 = delay3;
        delay3 = delay2;
        delay2 = delay1;
        delay1 = writeIndex;
        writeIndex++;
        if (writeIndex >= 64) {
            writeIndex = 0;
        }
        // The read slot and the slot before it move with the write slot, keeping the ten-slot lag.
        prevSampleIndex = sampleReadIndex;
        sampleReadIndex++;
        if (sampleReadIndex >= 64) {
            sampleReadIndex = 0;
        }
        sampleCount++;
        complete = sampler.isComplete();
        return complete;
    }

    /**
     * Returns whatever sampler.takeDecodedData gives, with no processing in this class.
     */
    final byte[] getDecodedBytes() {
        return sampler.takeDecodedData();
    }

    /**
     * Steps back offset slots in a ring of size modulus, adding modulus once more so that Java's
     * negative remainder still lands in range. For example, wrapIndex(2, 10, 64) is ((-8 % 64) +
     * 64) % 64 = 56.
     */
    private static int wrapIndex(int value, int offset, int modulus) {
        return ((value - offset) % modulus + modulus) % modulus;
    }

    /**
     * Inclusive band of samplesPerBit times the two factors; with samplesPerBit 100 and factors
     * 0.75 and 2.0, intervals from 75 to 200 samples pass.
     */
    private boolean isInRatioRange(double value, double minFactor, double maxFactor) {
        return value >= sampler.getSamplesPerBit() * minFactor && value <= sampler.getSamplesPerBit() * maxFactor;
    }

    /**
     * Inclusive band from getThreeQuartersBitTime to getFiveQuartersBitTime, used for an interval
     * or a pair of intervals expected to span one bit.
     */
    private boolean isNearPeriod(double interval) {
        return interval >= sampler.getThreeQuartersBitTime() && interval <= sampler.getFiveQuartersBitTime();
    }

    /**
     * Type 0 repeats lastBit and consumes two intervals from the window. Type 1 writes the
     * opposite of lastBit, stores it as the new lastBit and consumes one interval; if lastBit is
     * 2, type 1 writes 2 again. Any other type does nothing.
     */
    private void emitBit(int type) {
        if (type == 0) {
            currentBit = lastBit;
            sampler.writeBit(currentBit);
            windowStart = incrementWrap(windowStart, 20);
            windowStart = incrementWrap(windowStart, 20);
        } else {
            if (type == 1) {
                if (lastBit == 0) {
                    currentBit = 1;
                } else {
                    if (lastBit == 1) {
                        currentBit = 0;
                    } else {
                        currentBit = 2;
                    }
                }
                sampler.writeBit(currentBit);
                lastBit = currentBit;
                windowStart = incrementWrap(windowStart, 20);
            }
        }
    }

    /**
     * Adds one and wraps to 0 at modulus; each caller passes a value already below modulus.
     */
    private static int incrementWrap(int value, int modulus) {
        value++;
        if (value >= modulus) {
            value = 0;
        }
        return value;
    }
}
