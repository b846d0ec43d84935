package app.settings;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.HashMap;
import java.util.Locale;

final class SwipeAudioReader implements Runnable {
    // Number of record buffers per second; a few older devices need larger buffers.
    private static final int SAMPLE_DIVISOR = (Build.VERSION.SDK_INT == 7 || Build.MODEL.equalsIgnoreCase("XT702") || Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) ? 10 : 50;
    /**
     * Each recorder read fills one buffer of 1/SAMPLE_DIVISOR seconds, so every "Samples" count in
     * this class counts buffers, not audio samples. At 50 a buffer is 882 samples (20 ms); at 10
     * it is 4410 samples (100 ms).
     */
    private static final int bufferSize = 44100 / SAMPLE_DIVISOR;
    /**
     * 0.65 s expressed in buffers, truncated: 32 at a divisor of 50, 6 at 10.
     */
    private static final int threshold = ((int) (((double) SAMPLE_DIVISOR) * 0.65d));
    /**
     * 0.02 s expressed in buffers: 1 at a divisor of 50, and 0 at 10 because the cast truncates
     * 0.2.
     */
    private static final int slack = ((int) (((double) SAMPLE_DIVISOR) * 0.02d));
    /**
     * 12 and 3 are CHANNEL_OUT_STEREO and ENCODING_PCM_8BIT, matching the tracks built below. This
     * value is both the streaming track's buffer size and the chunk size PlaybackThread writes.
     */
    private static int minBufferSize = AudioTrack.getMinBufferSize(44100, 12, 3);

    static {
        Build.MANUFACTURER.toUpperCase(Locale.US);
    }

    private static final String deviceModel = Build.MODEL.toUpperCase(Locale.US);
    private Handler handler;
    private boolean inverted;
    private int leadSamples;
    private int timeoutSamples;
    private int formatIdValue;
    private int originalVolume;
    private int maxVolume;
    private volatile boolean running;
    private ReaderState state;

    /**
     * Ordinals are posted as arg1 and arg2, so adding or reordering constants changes the numbers
     * the handler receives.
     */
    enum ReaderState {
        IDLE,
        FAIL_TO_START,
        ERROR,
        INTERRUPTED,
        TIMEOUT,
        NO_DEVICES_DETECTED,
        NO_FIRMWARE_VERSION_DETECTED,
        NO_BATTERY_VOLTAGE_DETECTED,
        NO_KSN_DETECTED,
        NO_SWIPER_DETECTED,
        SET_FID_FAILED,
        RECORDING_INFO,
        RECORDING_KSN,
        RECORDING_CARD,
        CARD_SWIPE_DETECTED,
        SWIPER_OUTPUT_DETECTED,
        DECODE_SET_FID_ACK_SUCCESS,
        DECODE_FIRMWARE_VERSION_SUCCESS,
        DECODE_BATTERY_VOLTAGE_SUCCESS,
        DECODE_KSN_SUCCESS,
        DECODE_CARD_SUCCESS,
        DECODE_SET_FID_ACK_FAIL,
        DECODE_FIRMWARE_VERSION_FAIL,
        DECODE_BATTERY_VOLTAGE_FAIL,
        DECODE_KSN_FAIL,
        DECODE_CARD_FAIL
    }

    private final SwipeDecoder.StopReason initialState = SwipeDecoder.StopReason.SILENCE;
    private AudioManager audioManager;
    private SwipeDecoder.SwipeType mode = SwipeDecoder.SwipeType.NORMAL;

    private int gain = 0;
    private SwipeDecoder decoder = null;
    private Context context;
    private boolean skipStopTone;
    private ToneGenerator.Command2 command;
    private byte[] formatSamples;
    private byte[] commandSamples;
    private byte[] swipeSamples;
    private byte[] stopSamples;
    private AudioRecord recorder;
    private AudioTrack track = null;
    private Thread playerThread = null;
    private PlaybackThread playbackTask;
    private SwiperController.DecodeResult decodeResult;
    private String decodeResultString;
    private boolean cardDetected;
    private HashMap<String, String> cardData;
    private String formatId;
    private String ksn;
    private String firmwareVersion;
    private double  batteryVoltage;

    private void sendState(ReaderState newState, Object param) {
        state = newState;
        // what is always 2, and arg1 and arg2 carry the same ordinal.
        Message message = handler.obtainMessage(2, state.ordinal(), state.ordinal(), param);
        handler.sendMessage(message);
    }


    public SwipeAudioReader(Context context, Handler handler, ToneGenerator.Command2 command, boolean skipStopTone, double leadSeconds, double timeoutSeconds, String formatIdString, final SwiperSettings settings) {
        cardDetected = false;
        cardData = new HashMap<>();
        formatId = "";
        ksn = "";
        firmwareVersion = "";
        batteryVoltage = -1.0;
        this.context = context;
        this.handler = handler;
        this.command = command;
        this.skipStopTone = skipStopTone;
        // Seconds converted to buffers. For example, 0.5 s at a divisor of 50 gives 25.
        leadSamples = (int) (((double) SAMPLE_DIVISOR) * leadSeconds);
        timeoutSamples = (int) (((double) SAMPLE_DIVISOR) * timeoutSeconds);
        // An empty string means 0. Any other non-numeric text makes parseInt throw.
        formatIdValue = "".equals(formatIdString) ? 0 : Integer.parseInt(formatIdString);
        running = true;
        state = ReaderState.IDLE;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // This level is captured at construction, and finish always restores it, whatever the
        // volume was when startSession ran.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The target is the stream maximum plus the setting's offset. startSession refuses to run
        // unless the stream reads back exactly this value.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + settings.getModeSetting();
        inverted = settings.isEnabled();
        mode = settings.getSwiperType();
        gain = settings.getExtraSetting();
        decoder = new SwipeDecoder(initialState, 2000, 44100, mode, null, gain);
    }

    final String getFormatId() {
        return formatId;
    }

    final String getPlaceholderFirmware() {
        return firmwareVersion;
    }

    final double getBatteryVoltage() {
        return batteryVoltage;
    }

    @Override
    public final void run() {
        startSession();
    }

    public final void startSession() {
        boolean accepted;
        // Raised priority lowers the risk of missed reads during capture.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        accepted = initialVolume == maxVolume;

        if (initialVolume != maxVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_VIBRATE);

            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == maxVolume) {
                accepted = true;
            } else {
                // The vibrate-only request did not reach the target, so this repeats it with the
                // volume UI shown. accepted stays false either way, and the session ends with
                // FAIL_TO_START.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
            }
        }

        if (!accepted) {
            finish(ReaderState.FAIL_TO_START, "Volume warning not accepted");
            return;
        }

        // A recorder left from an earlier session is stopped and released before a new one is
        // created.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }

        // A 220500-byte buffer holds 110250 16-bit mono samples, which is 2.5 s at 44100 Hz.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 220500);
        boolean recorderReady = false;

        if (recorder != null) {
            if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                recorderReady = true;
            } else {
                recorder.release();
                recorder = null;
            }
        }

        if (!recorderReady) {
            finish(ReaderState.FAIL_TO_START, "Failed to create audio recorder");
            return;
        }

        if (command == ToneGenerator.Command2.SET_FORMAT_ID) {
            formatSamples = ToneGenerator.generateFormatIdTone(formatIdValue, (double) leadSamples / (double) SAMPLE_DIVISOR);
        } else if (command == ToneGenerator.Command2.GET_KSN || command == ToneGenerator.Command2.IS_SWIPER_HERE || command == ToneGenerator.Command2.GET_FIRMWARE_VERSION || command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE) {
            // The second argument is threshold in seconds: 32/50 = 0.64 s at a divisor of 50.
            commandSamples = ToneGenerator.generateKsnTone((double) leadSamples / (double) SAMPLE_DIVISOR, (double) threshold / (double) SAMPLE_DIVISOR, inverted);
        } else {
            swipeSamples = ToneGenerator.generateSwipeTone(inverted);
            stopSamples = ToneGenerator.generateStopTone();
        }

        if ((recorderReady = recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED)) {
            recorder.startRecording();
        }

        if (!recorderReady) {
            finish(ReaderState.FAIL_TO_START, "Failed to start audio recorder");
            return;
        }

        int monitorWarmup;

        if (!(command == ToneGenerator.Command2.GET_KSN || command == ToneGenerator.Command2.IS_SWIPER_HERE ||
                command == ToneGenerator.Command2.GET_FIRMWARE_VERSION || command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE)) {
            if (command == ToneGenerator.Command2.SET_FORMAT_ID) {
                if (!playSamples(formatSamples)) {
                    finish(ReaderState.FAIL_TO_START, "Failed to start audio player");
                    return;
                }

                monitorWarmup = leadSamples;
            } else if (command == ToneGenerator.Command2.ENABLE_SWIPE) {
                releaseTrack();
                // A streaming track for the endlessly repeated swipe tone. SM-T530NU is routed to
                // the voice-call stream.
                track = new AudioTrack(deviceModel.equalsIgnoreCase("SM-T530NU") ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, minBufferSize, AudioTrack.MODE_STREAM);
                track.setStereoVolume(1.0F, 1.0F);
                boolean playerReady = false;

                if (track != null) {
                    if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                        playerReady = true;
                    } else {
                        track.release();
                        track = null;
                    }
                }

                if (!playerReady) {
                    finish(ReaderState.FAIL_TO_START, "Failed to create audio player");
                    return;
                }

                // -1 repeats the swipe tone until it is retuned or stopped.
                if (!playTone(ToneGenerator.ToneType.SWIPE, -1)) {
                    finish(ReaderState.FAIL_TO_START, "Failed to start audio track");
                    return;
                }

                monitorWarmup = leadSamples;
            } else {
                finish(ReaderState.FAIL_TO_START, "Unknown command");
                return;
            }
        } else {
            if (!playSamples(commandSamples)) {
                finish(ReaderState.FAIL_TO_START, "Failed to start audio player");
                return;
            }

            // Command tones skip a further threshold buffers, 0.65 s, before decoding counts.
            monitorWarmup = leadSamples + threshold;
        }

        if (!recordSamples(monitorWarmup)) {
            ReaderState result;

            if (state == ReaderState.INTERRUPTED) {
                result = state;
                finish(result, "Interrupted");
            } else {
                result = state;
                finish(result, "Record failed");
            }

            return;
        }

        recordAndDecode();
    }

    /**
     * Called from another thread. The read loops check running after each buffer, and the
     * INTERRUPTED state is also honoured after decoding.
     */
    final void stop() {
        running = false;
        state = ReaderState.INTERRUPTED;
    }

    /**
     * Decoded bytes produced during these reads are dropped. On failure, state is left at
     * INTERRUPTED or ERROR for the caller to report. A stop is noticed only after the current read
     * returns, so it takes at most one buffer.
     */
    private boolean recordSamples(int sampleCount) {
        if (sampleCount == 0) return true;

        short[] buffer = new short[bufferSize];

        for (int count = 0; count < sampleCount; count++) {
            if (recorder.read(buffer, 0, bufferSize) > 0) {
                if (!running) {
                    state = ReaderState.INTERRUPTED;
                    return false;
                }

                decodeSamples(buffer);
            } else {
                state = ReaderState.ERROR;
                return false;
            }
        }

        return true;
    }

    private void recordAndDecode() {
        short[] buffer = new short[bufferSize];
        // For ENABLE_SWIPE the limit stays at timeoutSamples, and a value of zero or less disables
        // the timeout, because of the sampleLimit > 0 test below.
        int sampleLimit = timeoutSamples;

        if (command == ToneGenerator.Command2.SET_FORMAT_ID) {
            double value = TrackDecoder.FormatId.FORMAT_ID_SET_FID.getValue();
            double length = formatSamples.length;
            Double.isNaN(length);
            // 88200 bytes is one second of 8-bit stereo at 44100 Hz, so this adds the tone's play
            // time in seconds. For example, a 44100-byte tone adds 0.5.
            value += length / 88200.0;
            double retryTime = slack;
            Double.isNaN(retryTime);
            value += retryTime;
            length = SAMPLE_DIVISOR;
            Double.isNaN(length);
            // The total is converted back to buffers. With a divisor of 50, slack 1 and a 0.5 s
            // tone, the limit is (value + 1.5) * 50.
            sampleLimit = (int) (value * length);
        } else if (command == ToneGenerator.Command2.GET_KSN || command == ToneGenerator.Command2.IS_SWIPER_HERE || command == ToneGenerator.Command2.GET_FIRMWARE_VERSION || command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE) {
            double value = TrackDecoder.FormatId.FORMAT_ID_KSN_WITH_FIRM_VER_AND_BATT_VOL.getValue();
            double length = commandSamples.length;
            Double.isNaN(length);
            value += length / 88200.0;
            double retryTime = slack;
            Double.isNaN(retryTime);
            value += retryTime;
            length = SAMPLE_DIVISOR;
            Double.isNaN(length);
            sampleLimit = (int) (value * length);
        }

        // IS_SWIPER_HERE posts no recording state.
        if (command == ToneGenerator.Command2.SET_FORMAT_ID || command == ToneGenerator.Command2.GET_FIRMWARE_VERSION || command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE) {
            sendState(ReaderState.RECORDING_INFO, "");
        } else if (command == ToneGenerator.Command2.GET_KSN) {
            sendState(ReaderState.RECORDING_KSN, "");
        } else if (command == ToneGenerator.Command2.ENABLE_SWIPE) {
            sendState(ReaderState.RECORDING_CARD, "");
        }

        int sampleCount = 0;
        // This clears any detection made while warmup buffers were fed to the decoder, so only
        // signal seen inside this loop counts.
        cardDetected = false;
        boolean timedOut = false;
        byte[] decoded;

        while (true) {
            if (!running) {
                finish(ReaderState.INTERRUPTED, "Interrupted.");
                return;
            }

            if (recorder.read(buffer, 0, bufferSize) <= 0) {
                finish(ReaderState.ERROR, "Record failed.");
                return;
            }

            sampleCount++;
            decoded = decodeSamples(buffer);

            // Once a signal has been detected, the buffer count no longer matters. The read ends
            // as a failure when a buffer yields no bytes and the decoder's sampler has gone back
            // to IDLE. Before detection, it ends when the buffer count reaches the limit.
            if ((cardDetected && decoded.length == 0 && decoder.getSamplerPhase() == SignalDecoder.DecodePhase.IDLE) || (!cardDetected && sampleLimit > 0 && sampleCount >= sampleLimit)) {
                timedOut = true;
            }

            if (timedOut) {
                ReaderState failState =
                        command == ToneGenerator.Command2.SET_FORMAT_ID ? ReaderState.SET_FID_FAILED :
                        command == ToneGenerator.Command2.GET_FIRMWARE_VERSION ? ReaderState.NO_FIRMWARE_VERSION_DETECTED :
                        command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE ? ReaderState.NO_BATTERY_VOLTAGE_DETECTED :
                        command == ToneGenerator.Command2.IS_SWIPER_HERE ? ReaderState.NO_SWIPER_DETECTED :
                        command == ToneGenerator.Command2.GET_KSN ? ReaderState.NO_KSN_DETECTED : ReaderState.TIMEOUT;
                // Only a plain timeout carries a message text.
                finish(failState, failState == ReaderState.TIMEOUT ? "Timeout." : "");
                return;
            }

            if (decoded.length > 0) {
                break;
            }
        }

        if (command == ToneGenerator.Command2.ENABLE_SWIPE) {
            // On this model the swipe is reported once data has arrived instead of while sampling.
            if (Build.MODEL.contains("Nexus 9")) {
                sendState(ReaderState.CARD_SWIPE_DETECTED, "");
            }

            if (!skipStopTone) {
                // This retunes the running playback thread from the endless swipe tone to two
                // plays of the stop tone. That thread releases the track when it finishes.
                playTone(ToneGenerator.ToneType.STOP_FSK, 2);
            }
        } else {
            stopPlayback();
        }

        decoded = TrackDecoder.decryptPayload(decoded);
        decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
        decodeResultString = "";
        ReaderState decodeState = null;

        // A null result or a payload of at most one byte is treated as a status or failure code,
        // not data.
        if (decoded == null || decoded.length <= 1) {
            decodeResult = TrackDecoder.getDecodeResult(decoded);
            decodeResultString = TrackDecoder.getPayloadText(decoded);

            if (command != ToneGenerator.Command2.ENABLE_SWIPE) {
                if (decoded == null || decoded.length == 0) {
                    decodeState = ReaderState.DECODE_CARD_FAIL;
                } else if (TrackDecoder.isTapFailure(decoded) || TrackDecoder.isCardNotSupported(decoded) || TrackDecoder.isSwipeFailure(decoded)) {
                    // Tap, unsupported-card and swipe failures from a command session are reported
                    // as communication errors.
                    decodeResult = SwiperController.DecodeResult.DECODE_COMM_ERROR;
                }
            }

            if (decodeState == null) {
                decodeState = (command == ToneGenerator.Command2.SET_FORMAT_ID ? ReaderState.DECODE_SET_FID_ACK_FAIL :
                               command == ToneGenerator.Command2.GET_FIRMWARE_VERSION ? ReaderState.DECODE_FIRMWARE_VERSION_FAIL :
                               command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE ? ReaderState.DECODE_BATTERY_VOLTAGE_FAIL :
                               (command == ToneGenerator.Command2.GET_KSN || command == ToneGenerator.Command2.IS_SWIPER_HERE) ? ReaderState.DECODE_KSN_FAIL :
                               command == ToneGenerator.Command2.ENABLE_SWIPE ? ReaderState.DECODE_CARD_FAIL : null);
            }
        }

        // Only payloads of two or more bytes get here. Every command accepted by startSession
        // receives a failure state in the block above.
        if (decodeState == null) {
            if (command == ToneGenerator.Command2.ENABLE_SWIPE && (TrackDecoder.isTapFailure(decoded) || TrackDecoder.isCardNotSupported(decoded))) {
                decodeResult = TrackDecoder.getDecodeResult(decoded);
                decodeResultString = TrackDecoder.getPayloadText(decoded);
                decodeState = ReaderState.DECODE_CARD_FAIL;
            } else {
                decodeResult = SwiperController.DecodeResult.DECODE_SUCCESS;

                if (command == ToneGenerator.Command2.GET_FIRMWARE_VERSION) {
                    String[] version = TrackDecoder.getFirmwareVersion(decoded);

                    if (version.length == 0) {
                        decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
                        decodeState = ReaderState.DECODE_FIRMWARE_VERSION_FAIL;
                    } else {
                        // A non-empty result must hold at least three parts, which are joined as
                        // a.b.c.
                        firmwareVersion = new String(version[0] + "." + version[1] + "." + version[2]);
                        decodeState = ReaderState.DECODE_FIRMWARE_VERSION_SUCCESS;
                    }
                } else if (command == ToneGenerator.Command2.GET_BATTERY_VOLTAGE) {
                    batteryVoltage = TrackDecoder.getBatteryVoltage(decoded);

                    // -1.0 means no reading, the same value the constructor starts with.
                    if (batteryVoltage == -1.0) {
                        decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
                        decodeState = ReaderState.DECODE_BATTERY_VOLTAGE_FAIL;
                    } else {
                        decodeState = ReaderState.DECODE_BATTERY_VOLTAGE_SUCCESS;
                    }
                } else if (command == ToneGenerator.Command2.SET_FORMAT_ID) {
                    String placeholder = TrackDecoder.getPlaceholder();

                    if ("".equals(placeholder)) {
                        decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
                        decodeState = ReaderState.DECODE_SET_FID_ACK_FAIL;
                    } else {
                        formatId = placeholder;
                        decodeState = ReaderState.DECODE_SET_FID_ACK_SUCCESS;
                    }
                } else if (command == ToneGenerator.Command2.GET_KSN || command == ToneGenerator.Command2.IS_SWIPER_HERE) {
                    ksn = TrackDecoder.getKsnHex(decoded);

                    if (!"".equals(ksn)) {
                        decodeState = ReaderState.DECODE_KSN_SUCCESS;
                    } else {
                        decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
                        decodeState = ReaderState.DECODE_KSN_FAIL;
                    }
                } else {
                    // A swipe session can still receive a KSN frame, which is then reported as a
                    // KSN result instead of card data.
                    if (!TrackDecoder.isKsnFormat(decoded)) {
                        TrackDecoder.fillFieldMap(decoded, cardData);
                        TrackDecoder.isTcard(decoded);
                        decodeState = ReaderState.DECODE_CARD_SUCCESS;
                    } else {
                        ksn = TrackDecoder.getKsnHex(decoded);

                        if (!"".equals(ksn)) {
                            decodeState = ReaderState.DECODE_KSN_SUCCESS;
                        } else {
                            decodeResult = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
                            decodeState = ReaderState.DECODE_KSN_FAIL;
                        }
                    }
                }
            }
        }

        // stop() called during decoding overrides whatever result was decoded.
        if (state == ReaderState.INTERRUPTED) {
            finish(state, "Interrupted.");
        } else if (command == ToneGenerator.Command2.IS_SWIPER_HERE) {
            if (decodeState == ReaderState.DECODE_KSN_SUCCESS) {
                finish(ReaderState.SWIPER_OUTPUT_DETECTED, "");
            } else {
                finish(ReaderState.NO_SWIPER_DETECTED, "");
            }
        } else if (command == ToneGenerator.Command2.ENABLE_SWIPE && (decodeResult == SwiperController.DecodeResult.DECODE_SWIPE_FAIL || decodeResult == SwiperController.DecodeResult.DECODE_TAP_FAIL || decodeResult == SwiperController.DecodeResult.DECODE_CARD_NOT_SUPPORTED)) {
            HashMap<String, Object> failurePayload = new HashMap<>();
            failurePayload.put("decodeResultString", decodeResultString);
            failurePayload.put("decoderResult", decodeResult);
            finish(decodeState, failurePayload);
        } else {
            Object payload;

            // These successes carry no payload. Their values are read through the getters.
            if (decodeState == ReaderState.DECODE_FIRMWARE_VERSION_SUCCESS || decodeState == ReaderState.DECODE_BATTERY_VOLTAGE_SUCCESS || decodeState == ReaderState.DECODE_SET_FID_ACK_SUCCESS) {
                payload = null;
            } else if (decodeState == ReaderState.DECODE_KSN_SUCCESS) {
                payload = ksn;
            } else if (decodeState == ReaderState.DECODE_CARD_SUCCESS) {
                payload = cardData;
            } else {
                HashMap<String, Object> failurePayload = new HashMap<>();
                failurePayload.put("decodeResultString", decodeResultString);
                failurePayload.put("decoderResult", decodeResult);
                payload = failurePayload;
            }

            // Let the stop tone finish playing before reporting the result.
            if (command == ToneGenerator.Command2.ENABLE_SWIPE && !skipStopTone) {
                // Polls every 100 ms until two readings of the play head match or the playback
                // thread has released the track. If the head is still at 0 on the first reading,
                // the wait ends at once.
                try {
                    int lastPosition = 0;

                    while (track != null) {
                        int position = track.getPlaybackHeadPosition();

                        if (position == lastPosition) {
                            break;
                        }

                        Thread.sleep(100L);
                        lastPosition = position;
                    }
                } catch (Exception ignored) {
                }
            }

            finish(decodeState, payload);
        }
    }

    private byte[] decodeSamples(short[] samples) {
        for (short sample : samples) {
            // The first completed frame is returned at once, and the rest of this buffer is never
            // fed to the decoder.
            if (decoder.feedSample(sample)) {
                return decoder.getDecodedBytes();
            }

            if (!cardDetected && decoder.isSamplerReady()) {
                // The report is sent only while state is RECORDING_CARD. Warmup reads run with
                // state IDLE and never report. Nexus 9 is excluded here because recordAndDecode
                // reports it after data arrives, so each model gets exactly one report.
                if (state == ReaderState.RECORDING_CARD && !Build.MODEL.contains("Nexus 9")) {
                    sendState(ReaderState.CARD_SWIPE_DETECTED, "");
                }

                cardDetected = true;
            }
        }

        return new byte[0];
    }

    /**
     * Playback and recording are released and the volume is restored before the state is posted,
     * so the handler never sees a result while audio is still held.
     */
    private void finish(ReaderState newState, Object param) {
        running = false;
        stopPlayback();

        if (recorder != null) {
            if (recorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
                recorder.stop();
            }

            recorder.release();
            recorder = null;
        }

        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != originalVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_VIBRATE);
        }

        sendState(newState, param);
    }

    private boolean playSamples(byte[] samples) {
        if (samples == null) return false;

        if (track != null) {
            if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.stop();
            }

            track.release();
            track = null;
        }

        // In static mode the buffer size equals the data length, and the data must be written
        // before play().
        track = new AudioTrack(deviceModel.equalsIgnoreCase("SM-T530NU") ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, samples.length, AudioTrack.MODE_STATIC);
        track.write(samples, 0, samples.length);
        track.setStereoVolume(1.0F, 1.0F);

        if (track == null) {
            return false;
        }

        if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
            track.release();
            track = null;
            return false;
        }

        track.play();
        // Success means the track actually reports that it is playing.
        return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    private void releaseTrack() {
        if (track != null) {
            if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.stop();
            }

            track.release();
            track = null;
        }
    }

    private boolean playTone(ToneGenerator.ToneType tone, int repeats) {
        if (track == null) return false;
        if (track.getState() != AudioTrack.STATE_INITIALIZED) return false;

        // A running task is retuned rather than replaced. The thread is started only once per
        // session.
        if (playbackTask == null) {
            playbackTask = new PlaybackThread(tone, repeats);
        } else {
            playbackTask.retune(tone, repeats);
        }

        if (playerThread == null) {
            playerThread = new Thread(playbackTask);
            playerThread.start();
        }

        return true;
    }

    private void stopPlayback() {
        if (playbackTask != null) {
            playbackTask.stop();
        }

        // The join waits until the playback thread has left its write loop. releaseTrack then also
        // covers tracks that had no thread, such as the static ones from playSamples.
        if (playerThread != null) {
            try {
                playerThread.join();
            } catch (InterruptedException ignored) {
            }

            playbackTask = null;
            playerThread = null;
        }

        releaseTrack();
    }

    final class PlaybackThread implements Runnable {
        private ToneGenerator.ToneType tone;
        private volatile boolean running;
        private int repeats;
        private volatile boolean stopRequested;
        private SwipeAudioReader reader;

        public PlaybackThread(ToneGenerator.ToneType tone, int repeats) {
            reader = SwipeAudioReader.this;
            running = true;
            stopRequested = false;
            this.tone = tone;
            this.repeats = repeats;
        }

        @Override
        public final void run() {
            reader.track.play();
            int remainingRepeats = repeats;
            ToneGenerator.ToneType activeTone = null;
            byte[] buffer = null;
            int bufferLength = 0;

            // A repeat count of -1 plays the tone until stopped.
            while (running && (remainingRepeats == -1 || remainingRepeats > 0)) {
                // A changed tone reloads its buffer and restarts the repeat count.
                synchronized (this) {
                    if (activeTone != tone) {
                        if (tone == ToneGenerator.ToneType.SWIPE) {
                            buffer = reader.swipeSamples;
                        } else if (tone == ToneGenerator.ToneType.STOP_FSK) {
                            buffer = reader.stopSamples;
                        }

                        activeTone = tone;
                        bufferLength = buffer.length;
                        remainingRepeats = repeats;
                        stopRequested = false;
                    }
                }

                // Writes in chunks of minBufferSize so that a stop or retune is seen between
                // chunks. For example, 10000 bytes with chunks of 4000 go out as 4000, 4000 and
                // 2000.
                for (int offset = 0; offset < bufferLength; offset += minBufferSize) {
                    int writeLength = offset + minBufferSize < bufferLength ? minBufferSize : bufferLength - offset;
                    reader.track.write(buffer, offset, writeLength);

                    if (stopRequested) {
                        // Flush drops queued audio so the next tone starts without the rest of
                        // this one.
                        reader.track.flush();
                        break;
                    }

                    if (!running) {
                        reader.releaseTrack();
                        return;
                    }
                }

                // With a count of 2 the tone plays twice, then the loop ends and the track is
                // released.
                if (remainingRepeats != -1) {
                    remainingRepeats--;
                }
            }

            reader.releaseTrack();
        }

        public final synchronized void retune(ToneGenerator.ToneType nextTone, int nextRepeats) {
            // Breaks the current write loop. The new tone is picked up on the next pass.
            stopRequested = true;
            tone = nextTone;
            repeats = nextRepeats;
        }

        public final void stop() { running = false; }
    }
}
