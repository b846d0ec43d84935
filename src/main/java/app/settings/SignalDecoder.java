/*
 * Packs a stream of bits, most significant first, into bytes held in one of two 2048-byte buffers
 * and hands out finished frames. Callers move it through IDLE, PREAMBLE and DATA with setPhase and
 * feed bits with writeBit. A frame ends when setPhase goes from DATA to IDLE in SILENCE mode, or
 * when writeBit passes the length test in LENGTH mode. On completion the buffers swap, so
 * takeDecodedData copies from the finished one while new bits fill the other. Bit-time thresholds
 * derived from the sample rate and baud rate are exposed through getters.
 */
package app.settings;

final class SignalDecoder {


    enum DecodePhase {
        IDLE,
        PREAMBLE,
        DATA
    }

    private SwipeDecoder.StopReason mode;
    private DecodePhase phase = DecodePhase.IDLE;
    /**
     * Set false while the first byte is written and true once bits reach the second byte; cleared
     * again by takeDecodedData, reset and entering DATA.
     */
    private boolean dataReady;
    private double samplesPerBit;
    private boolean complete = false;
    /**
     * Mask of the next bit to write within the current byte, moving from 0x80 down to 0x01.
     */
    private byte bitMask;
    private byte[] bufferA = new byte[2048];
    private byte[] bufferB = new byte[2048];
    /**
     * activeBuffer receives new bits; finishedBuffer points at the other buffer once a frame
     * completes and stays null until then.
     */
    private byte[] activeBuffer = bufferA;
    private byte[] finishedBuffer = null;
    private int byteIndex = 0;
    private int decodedLength = 0;
    private int headerLength = 0;
    private int trailerLength = 0;
    private int sampleRate;
    private double quarterBitTime;
    private double twoFifthsBitTime;
    private double threeFifthsBitTime;
    private double threeQuartersBitTime;
    private double fiveQuartersBitTime;
    private double sevenQuartersBitTime;
    private double nineQuartersBitTime;
    private double sixBitTime;
    private CryptoUtil [] keys;
    private int baudRate;

    public SignalDecoder(SwipeDecoder.StopReason reason, int baudRate, int sampleRate, CryptoUtil[] keys) {
        bitMask = (byte) 0x80;
        this.keys  = keys;
        mode = reason;
        // The internal rate is 44100 unless the argument is exactly 16000; any other value passed
        // in is ignored. With baudRate 2205 at 44100, samplesPerBit is 20.
        this.sampleRate = 44100;
        this.baudRate = baudRate;
        samplesPerBit = (double)this.sampleRate/(double)this.baudRate;
        computeThresholds();
        if (sampleRate == 16000) {
            this.sampleRate = 16000;
            samplesPerBit = (double)this.sampleRate/(double)this.baudRate;
            computeThresholds();
        }
        reset();
    }

    private void computeThresholds() {
        // Each threshold scales samplesPerBit: at 20 samples per bit the quarter is 5 and
        // sixBitTime is 120.
        quarterBitTime = samplesPerBit * 0.25;
        twoFifthsBitTime = samplesPerBit * 0.4;
        threeFifthsBitTime = samplesPerBit * 0.6;
        threeQuartersBitTime = samplesPerBit * 0.75;
        fiveQuartersBitTime = samplesPerBit * 1.25;
        sevenQuartersBitTime = samplesPerBit * 1.75;
        nineQuartersBitTime = samplesPerBit * 2.25;
        sixBitTime = samplesPerBit * 6;
    }

    final DecodePhase getPhase() {
        return phase;
    }

    final SwipeDecoder.StopReason getMode() {
        return mode;
    }

    final double getSamplesPerBit() {
        return samplesPerBit;
    }

    final boolean isComplete() {
        return complete;
    }

    final int getBaudRate() {
        return baudRate;
    }

    final boolean isDataReady() {
        return dataReady;
    }

    final double getQuarterBitTime() {
        return quarterBitTime;
    }

    final double getTwoFifthsBitTime() {
        return twoFifthsBitTime;
    }

    final double getThreeFifthsBitTime() {
        return threeFifthsBitTime;
    }

    final double getThreeQuartersBitTime() {
        return threeQuartersBitTime;
    }

    final double getFiveQuartersBitTime() {
        return fiveQuartersBitTime;
    }

    final double getSevenQuartersBitTime() {
        return sevenQuartersBitTime;
    }

    final double getNineQuartersBitTime() {
        return nineQuartersBitTime;
    }

    final double getSixBitTime() {
        return sixBitTime;
    }

    final void reset() {
        phase = DecodePhase.IDLE;
        bufferA = new byte[2048];
        bufferB = new byte[2048];
        activeBuffer = bufferA;
        finishedBuffer = null;
        byteIndex = 0;
        decodedLength = 0;
        bitMask = (byte) 0x80;
        complete = false;
        trailerLength = 0;
        headerLength = 0;
        dataReady = false;
    }

    final byte[] takeDecodedData() {
        // finishedBuffer must have been set by a completed frame, or arraycopy throws
        // NullPointerException; clearing complete lets the next frame swap buffers again.
        byte[] clone = new byte[decodedLength];
        System.arraycopy(finishedBuffer, 0, clone, 0, decodedLength);
        complete = false;
        dataReady = false;
        return clone;
    }

    final void writeBit(byte value) {
        // Place bit into byte
        if (value == 0) {
            activeBuffer[byteIndex] &= ~bitMask;
        } else if (value == 1) {
            activeBuffer[byteIndex] |= bitMask;
        }
        // Values other than 0 or 1 leave the bit as it was but still advance. The byte shift
        // sign-extends, so 0x80 (-128) >> 1 gives 0xC0; masking with 0x7f leaves 0x40, and after
        // the eighth shift the mask reaches 0.
        bitMask >>= 1;
        bitMask &= 0x7f;

        if (byteIndex < 2) {
            if (byteIndex == 0) {
                dataReady = false;
            } else if (byteIndex == 1) {
                dataReady = true;
            }
        }
        // If byte filled, go to next byte
        if (bitMask == 0) {
            bitMask = (byte) 0x80;
            // The index stops at 2047, so bits beyond the buffer overwrite the last byte.
            if (byteIndex < 2047) {
                ++byteIndex;
            }
            SwipeDecoder.StopReason localReason = mode;
            // SILENCE frames end only through setPhase, so a full byte needs no further action
            // here.
            if (localReason == SwipeDecoder.StopReason.SILENCE) {

            } else if (localReason == SwipeDecoder.StopReason.LENGTH) {
                if (keys != null) {
                    boolean found = false;
                    // Only the first byte is tested: found is set when keys has at least one entry
                    // and that byte is 0; otherwise the frame is dropped by returning to IDLE.
                    int checkValue = activeBuffer[0] & 0xff;
                    if (byteIndex == 1) {
                        for (int key = 0; key < keys.length; key++) {
                            if (checkValue == 0) {
                                headerLength = 0;
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            setPhase(DecodePhase.IDLE);
                        }
                        return;
                    } else if (byteIndex == 4) {
                        for (int key = 0; key < keys.length; key++) {
                            if (checkValue == 0) {
                                trailerLength = 0;
                                break;
                            }
                        }
                        return;
                    } else if (byteIndex > 4 && byteIndex >= headerLength + trailerLength) {
                        setPhase(DecodePhase.IDLE);
                        // While an earlier frame is still marked complete, no swap happens, so its
                        // buffer is not overwritten.
                        if (!complete) {
                            if (activeBuffer == bufferA) {
                                activeBuffer = bufferB;
                                finishedBuffer = bufferA;
                            } else {
                                activeBuffer = bufferA;
                                finishedBuffer = bufferB;
                            }
                            complete = true;
                            byteIndex = 0;
                            bitMask = (byte) 0x80;
                            decodedLength = headerLength + trailerLength;
                        }
                        return;
                    }
                }
            }
        }
        return;
    }

    final void setPhase(DecodePhase nextPhase) {
        DecodePhase currentPhase = phase;
        if (nextPhase != currentPhase) {
            phase = nextPhase;
            if (phase == DecodePhase.IDLE) {
                if (mode == SwipeDecoder.StopReason.SILENCE) {
                    // Closing a DATA phase in SILENCE mode keeps only whole bytes: after 37 bits
                    // byteIndex is 4, so decodedLength is 4 and the partial fifth byte is left
                    // out.
                    if (currentPhase == DecodePhase.DATA && !complete) {
                        if (activeBuffer == bufferA) {
                            activeBuffer = bufferB;
                            finishedBuffer = bufferA;
                        } else {
                            activeBuffer = bufferA;
                            finishedBuffer = bufferB;
                        }
                        complete = true;
                        decodedLength = byteIndex;
                        byteIndex = 0;
                        bitMask = (byte) 0x80;
                    }
                } else if (mode == SwipeDecoder.StopReason.LENGTH) {

                }
                // Each move to IDLE restarts writing at the first byte, including the LENGTH-mode
                // rejection in writeBit.
                byteIndex = 0;
                bitMask = (byte) 0x80;
            } else if (phase == DecodePhase.PREAMBLE) {
                // Entering PREAMBLE clears complete, so an unread frame no longer blocks the next
                // swap.
                complete = false;
                trailerLength = 0;
                headerLength = 0;
                byteIndex = 0;
                bitMask = (byte) 0x80;
                // Enter Preamble State
            } else if (phase == DecodePhase.DATA) {
                dataReady = false;
            }
        }
        DecodePhase newPhase = phase;
        if (currentPhase != newPhase
                && !(currentPhase == DecodePhase.IDLE && newPhase == DecodePhase.PREAMBLE)
                && !(currentPhase == DecodePhase.PREAMBLE && newPhase == DecodePhase.DATA)
                && !(currentPhase == DecodePhase.DATA && newPhase == DecodePhase.IDLE)
                && currentPhase == DecodePhase.PREAMBLE) {
            // unexpected transition out of PREAMBLE; nothing is done
        }
    }
}
