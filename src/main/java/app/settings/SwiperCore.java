/*
 * Drives a card reader attached through the headset jack. It watches plug and audio-noisy
 * broadcasts, starts a SwipeAudioReader for each command, and turns the reader's state messages
 * into SwiperStateListener callbacks on the main thread. The entry points first move state to
 * STATE_WAITING_FOR_DEVICE through notifyWaitingForDevice, because sendCommand does nothing in any
 * other state. sendCommand then sets STATE_RECORDING and either runs the reader on its own thread
 * or, for three commands, starts the session inline and returns a value. EventHandler,
 * stopRecorder and the notify methods set state back to STATE_IDLE, which lets the next command
 * start.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.settings.ToneGenerator.Command2;
import app.settings.SwiperController.DecodeResult;
import app.settings.SwiperController.SwiperState;
import app.settings.SwiperController.SwiperStateListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;

final class SwiperCore {
	private Context context;
	private SwiperStateListener listener;

	/**
	 * Static, so one call to setLogEnabled turns logging on or off for every instance.
	 */
	private static boolean logEnabled = true;
	private boolean enableFilter;
	/**
	 * commandGain applies to every command except ENABLE_SWIPE, swipeGain to ENABLE_SWIPE only,
	 * and timeout is handed to each new SwipeAudioReader unchanged.
	 */
	private double commandGain;
	private double swipeGain;
	private double timeout;

	/**
	 * recorder and recordThread always refer to the latest session, and each sendCommand that gets
	 * past its state check replaces them.
	 */
	private SwipeAudioReader recorder;
	private Thread recordThread;
	/**
	 * Built on the main looper, so every listener callback driven by reader messages runs on the
	 * main thread.
	 */
	private EventHandler handler = new EventHandler(this);
	private PlugReceiver plugReceiver;
	
	/**
	 * Set only through setDevicePlugged; it gates the plug and unplug callbacks, but an unplug
	 * still stops the recorder when it is false.
	 */
	private boolean devicePlugged = false;
	/**
	 * Mirrors the last headset-with-microphone state, so repeated plug broadcasts with the same
	 * state are ignored.
	 */
	private boolean micConnected = false;
	/**
	 * Once set, isHeadsetPlugged reports false until the next headset-plug broadcast clears it.
	 */
	private boolean audioNoisy = false;
	
	private SwiperController.SwiperState state = SwiperController.SwiperState.STATE_IDLE;
	
	private SwiperSettings phoneSettings;
	
	/**
	 * Receives headset-plug and becoming-noisy broadcasts and updates the owner's flags, callbacks
	 * and recording.
	 */
	final class PlugReceiver extends BroadcastReceiver {
		private SwiperCore owner;
		
		private PlugReceiver() {
			super();
			this.owner = SwiperCore.this;
		}
		
        @Override
        public final void onReceive(Context context, Intent intent) {
        	// Audio being rerouted away from the headset stops any recording session; the headset
        	// check below does not match this action.
        	if ( AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) ) {
        		owner.audioNoisy = true;
        		stopRecorder();
        	}
        	
            if ( intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) ) {
            	owner.audioNoisy = false;
                // A plug only counts as "mic in" when both extras are 1. For example, headphones
                // without a microphone give state=1, microphone=0, so micIn is false and this is
                // handled as an unplug.
                int state = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");

                boolean micIn = (state == 1) && (microphone == 1);
                boolean micOut = !micIn;

                // ignore the notification if the state did not change
                if ( micIn == owner.micConnected ) {
                	return;
                }
                owner.micConnected = micIn;

                if ( micIn ) {
                	log("onDevicePlugged()");
            		if (owner.devicePlugged) {
                        if ( owner.listener != null ) {
                        	owner.listener.onDevicePlugged();
                        } else {
                        	log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
            		}
                } else if ( micOut ) {
                	log("onDeviceUnplugged()");
            		if (owner.devicePlugged) {
                        if ( owner.listener != null ) {
                        	owner.listener.onDeviceUnplugged();
                        } else {
                        	log("SwiperStateChangedListener is null, failed to invoke callback!");
                        }
            		}
                    // Runs whether or not devicePlugged is set, so losing the microphone always
                    // ends a session.
                    stopRecorder();
                }
            }
        }
    }
	
	/**
	 * The null check makes this idempotent. The constructor and every sendCommand call it, so a
	 * receiver removed by release is registered again by the next command.
	 */
	private void registerReceiver() {
		if ( this.plugReceiver == null ) {
			this.plugReceiver = new PlugReceiver();

			// start listening for plugging and unplugging of the swiper 
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			this.context.registerReceiver(this.plugReceiver, filter);
		}
	}
	
	/**
	 * Asks the reader to stop, then joins its thread, so the calling thread blocks until the
	 * reader finishes. An interrupt during the join is swallowed, and state becomes STATE_IDLE
	 * either way.
	 */
	private void stopRecorder() {
		if ( this.recorder != null ) {
			this.recorder.stop();
		}
		
		try {
			if ( this.recordThread != null && this.recordThread.isAlive() ) {
				this.recordThread.join();
			}
		} catch ( InterruptedException e ) {}

		state = SwiperState.STATE_IDLE;
	}
	
	private void notifyWaitingForDevice() {
		// sendCommand requires this state, so every command path must pass through here first.
		this.state = SwiperState.STATE_WAITING_FOR_DEVICE;
		log("onWaitingForDevice()");
        if ( this.listener != null ) {
        	this.listener.onWaitingForDevice();
        } else {
        	log("SwiperStateChangedListener is null, failed to invoke callback!");
        }
	}
	
	private void notifyNoDeviceDetected() {
		// Setting STATE_IDLE before the callback lets the listener start a new command from inside
		// onNoDeviceDetected.
		this.state = SwiperState.STATE_IDLE;
		log("onNoDeviceDetected()");
		if ( this.listener != null ) {
			this.listener.onNoDeviceDetected();
        } else {
        	log("SwiperStateChangedListener is null, failed to invoke callback!");
        }
	}
	
	private void notifyError(String errorMessage) {
		this.state = SwiperState.STATE_IDLE;
		log("onError(): " + errorMessage);
		if ( this.listener != null ) {
			this.listener.onError(errorMessage);
        } else {
        	log("SwiperStateChangedListener is null, failed to invoke callback!");
        }
	}
	
	/**
	 * Sets default gains, timeout and filter, registers the plug receiver and loads phone
	 * settings. If loadDefaults throws, phoneSettings stays non-null, so sendCommand does not
	 * reload it later.
	 */
	public SwiperCore(Context context, SwiperStateListener listener) {
		this.context = context;
		this.listener = listener;
		
		this.devicePlugged = false;
		this.micConnected = false;
		this.audioNoisy = false;
		
		this.commandGain = 0.6;
		this.swipeGain = 0.6;
		this.timeout = 120;
		this.enableFilter = true;
		
		this.registerReceiver();
		// Briefly raises the music stream to its maximum and then restores it; the boolean result
		// is discarded here.
		this.isVolumeAdjustable();
		this.phoneSettings = new SwiperSettings();
		try {
			this.phoneSettings.loadDefaults();
		} catch ( Exception e ) {
			log("error at setting phone settings: " + e.getStackTrace());
		}
	}

	// handler for receiving reader state messages from the recorder
	static final class EventHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep SwiperCore alive; messages that arrive
		 * after it is collected are dropped.
		 */
		private WeakReference<SwiperCore> outerRef;

		EventHandler( SwiperCore outer ) {
			super(Looper.getMainLooper());
			this.outerRef = new WeakReference<SwiperCore>(outer);
		}

		@Override
		public final void handleMessage(Message msg) {
			SwiperCore outter = this.outerRef.get();
			if (outter == null) {
				return;
			}

			// Only messages with what == 2 are handled. arg1 is a ReaderState ordinal, so the
			// reader and this switch must agree on the enum order.
			if ( msg.what == 2 ) {
				SwipeAudioReader.ReaderState rs = SwipeAudioReader.ReaderState.values()[ msg.arg1 ];   

				switch ( rs ) {
					// Progress-only states like this leave state at STATE_RECORDING and send no
					// callback.
					case RECORDING_KSN:
						break;

					case SWIPER_OUTPUT_DETECTED:
						outter.state = SwiperState.STATE_IDLE;
						log("onSwiperHere(): output=" + true);
						if ( outter.listener != null ) {
							outter.listener.onSwiperHere(true);
			            } else {
			            	log("SwiperStateChangedListener is null, failed to invoke callback!");
			            }
						break;
					case NO_SWIPER_DETECTED:
						outter.state = SwiperState.STATE_IDLE;
						log("onSwiperHere(): output=" + false);
						if ( outter.listener != null ) {
							outter.listener.onSwiperHere(false);
			            } else {
			            	log("SwiperStateChangedListener is null, failed to invoke callback!");
			            }
						break;
					case RECORDING_INFO:
						break;
						
					// These outcomes only return state to idle; the listener gets no callback.
					case SET_FID_FAILED:
					case NO_FIRMWARE_VERSION_DETECTED:
						log("onGetInfoCompleted()");
						outter.state = SwiperState.STATE_IDLE;
						break;
						
					// Progress callbacks for the swipe; state stays STATE_RECORDING until a
					// decode, timeout or error message arrives.
					case RECORDING_CARD:
						log("onWaitingForCardSwipe()...");
						if ( outter.listener != null ) {
							outter.listener.onWaitingForCardSwipe();
			            } else {
			            	log("SwiperStateChangedListener is null, failed to invoke callback!");
			            }
						break;
	
					case CARD_SWIPE_DETECTED:
						log("onCardSwipeDetected()");
						if ( outter.listener != null ) {
							outter.listener.onCardSwipeDetected();
			            } else {
			            	log("SwiperStateChangedListener is null, failed to invoke callback!");
			            }
						break;
						
					case NO_KSN_DETECTED:
						outter.notifyError("Failed to get KSN");
						break;
	
					case DECODE_KSN_SUCCESS: {
						outter.state = SwiperState.STATE_IDLE;
						// For this state msg.obj carries the KSN as a String.
						String ksn = (String)msg.obj;
						log("onGetKsnCompleted()");
						if ( outter.listener != null ) {
							outter.listener.onGetKsnCompleted(ksn);
			            } else {
			            	log("SwiperStateChangedListener is null, failed to invoke callback!");
			            }
						break;
					}
					
					case DECODE_FIRMWARE_VERSION_SUCCESS:
					case DECODE_FIRMWARE_VERSION_FAIL:
					case DECODE_SET_FID_ACK_FAIL:
					case DECODE_SET_FID_ACK_SUCCESS:
				        log("onGetInfoCompleted()");
				        outter.state = SwiperState.STATE_IDLE;
				        break;
				        
					case DECODE_BATTERY_VOLTAGE_SUCCESS:
						break;
						
					case NO_BATTERY_VOLTAGE_DETECTED:
						break;
						
					case NO_DEVICES_DETECTED:
						outter.notifyNoDeviceDetected();
						break;
						
					case FAIL_TO_START:
					case ERROR: {
						outter.notifyError((String)msg.obj);
						break;
					}
						
					case DECODE_CARD_SUCCESS: {
						outter.state = SwiperState.STATE_IDLE;
						log("onDecodeCardCompleted()");
						if (outter.listener != null) {
							// For a successful card decode msg.obj must be a HashMap<String,
							// String>; the cast is unchecked.
							outter.listener.onDecodeCompleted((HashMap<String, String>) msg.obj);
						} else {
							log("SwiperStateChangedListener is null, failed to invoke callback!");
						}
						break;
					}
					
					case TIMEOUT:
				        outter.state = SwiperState.STATE_IDLE;
				        log("onTimeout()");
				        if ( outter.listener != null ) {
				        	outter.listener.onTimeout();
			            } else {
			            	log("SwiperStateChangedListener is null, failed to invoke callback!");
			            }
				        break;
					case INTERRUPTED:
						outter.state = SwiperState.STATE_IDLE;
						if (outter.listener != null) {
							// Unlike the other cases, the log line appears only when a listener is
							// set.
							log("onInterrupted()");
							outter.listener.onInterrupted();
						} else {
							log("SwiperStateChangedListener is null, failed to invoke callback!");
						}
				        break;
					case DECODE_CARD_FAIL:
					case DECODE_KSN_FAIL:
						// For decode failures msg.obj is a map whose "decoderResult" key holds the
						// DecodeResult reported to the listener.
						HashMap<String, Object> obj = (HashMap<String, Object>)msg.obj;
						DecodeResult decoderResult = (DecodeResult)obj.get("decoderResult");
						outter.state = SwiperState.STATE_IDLE;
						log("onDecodeError() decoderResult=" + decoderResult.name());
						if (outter.listener != null) {
							outter.listener.onDecodeError(decoderResult);
						} else {
							log("SwiperStateChangedListener is null, failed to invoke callback!");
						}
						break;
					case IDLE:
						break;
				}
			}
		}
	}

	final void setTimeout(double timeout) {
		this.timeout = timeout;
	}
	
	final SwiperState getState() {
		return this.state;
	}

	final boolean isHeadsetPlugged() {
		if ( this.audioNoisy ) {
			return false;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		// With a null receiver, registerReceiver registers nothing and returns the last sticky
		// headset-plug intent, or null if none has been broadcast. The plug rule matches
		// PlugReceiver: both extras must be 1.
		Intent stateIntent = this.context.registerReceiver(null, filter);
		if ( stateIntent == null ) {
			return false;
		}
		int state = stateIntent.getExtras().getInt("state");
		int microphone = stateIntent.getExtras().getInt("microphone");

		return (state == 1) && (microphone == 1); 
	}
	
	final void release() {
		if ( this.plugReceiver != null ) {
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// which is ignored so release can be called more than once.
				this.context.unregisterReceiver(this.plugReceiver);
			} catch ( IllegalArgumentException e ) {}
			this.plugReceiver = null;
		}
		this.stopRecorder();
		System.gc();
	}
	
	// sets the music stream to its maximum, checks that it took effect and restores the previous volume
	final boolean isVolumeAdjustable() {
		AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		// originalVolume holds the stream's maximum, not its current level; initialVolume is the
		// level that gets restored at the end.
		int originalVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		AudioManager maxVolumeManager = audioManager;
		int targetVolume = originalVolume;
		int volumeFlags = 16;
		maxVolumeManager.setStreamVolume(3, targetVolume, volumeFlags);
		boolean reachedMax = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == originalVolume;
		AudioManager restoreManager = audioManager;
		int restoreVolume = initialVolume;
		int restoreFlags = 16;
		restoreManager.setStreamVolume(3, restoreVolume, restoreFlags);
		return reachedMax;
	}
	
	/**
	 * Messages go to Log.d with a fixed tag and a "[Listener] " prefix, only while logEnabled is
	 * set.
	 */
	private static void log(String msg) {
		if ( logEnabled ) {
			Log.d("com.bbpos.swiper.SwiperAPI", "[Listener] " + msg);
		}
	}
	
	final void stop() {
		this.stopRecorder();
	}

	/**
	 * On a false-to-true change, micConnected is refreshed from the sticky broadcast. For example,
	 * if a headset with a microphone is already in, micConnected becomes true, so a repeat plug
	 * broadcast does not fire a second onDevicePlugged.
	 */
	final void setDevicePlugged(boolean isPlugged) {
		if ( this.devicePlugged != isPlugged ) {
			if ( isPlugged ) {
				this.micConnected = this.isHeadsetPlugged();
			}
		}
		this.devicePlugged = isPlugged;
	}	
	
	static void setLogEnabled(boolean enable) {
		logEnabled = enable;
	}
	
	final void setSwipeGain(double gain) {
		this.swipeGain = gain;
	}
	
	final void setCommandGain(double gain) {
		this.commandGain = gain;
	}
	final void setEnableFilter(boolean enable) {
		this.enableFilter = enable;
	}
	
	/**
	 * Accepts STATE_IDLE or STATE_WAITING_FOR_DEVICE, and a call during STATE_RECORDING is
	 * silently ignored. With no headset, the listener gets onWaitingForDevice and then
	 * onNoDeviceDetected.
	 */
	final void enableSwipe() {
		if ( this.state == SwiperState.STATE_IDLE || this.state == SwiperState.STATE_WAITING_FOR_DEVICE ) {
			this.notifyWaitingForDevice();

			if ( !this.isHeadsetPlugged() ) {
				this.notifyNoDeviceDetected();
				return;
			}
			
			this.sendCommand(Command2.ENABLE_SWIPE, "");
		}
	}
	
	/**
	 * Runs only from STATE_IDLE; the return value of sendCommand is discarded, and the result
	 * arrives as onSwiperHere through EventHandler.
	 */
	final void checkSwiperHere() {
		if ( this.state == SwiperState.STATE_IDLE ) {
			this.notifyWaitingForDevice();

			if ( !this.isHeadsetPlugged() ) {
				this.notifyNoDeviceDetected();
				return;
			}
			
			this.sendCommand(Command2.IS_SWIPER_HERE, "");
		}
	}
	
	/**
	 * Unlike the other entry points, this does not check the headset first and goes straight to
	 * sendCommand.
	 */
	final void getKsn() {
		if ( this.state == SwiperState.STATE_IDLE ) {
			this.notifyWaitingForDevice();
			this.sendCommand(Command2.GET_KSN, "");
		}
	}
	
	/**
	 * Null arguments become "". Type 1 yields "$01$" plus the raw data. Any other type is
	 * formatted to at least two digits ("7" becomes "07", "123" stays "123"), and the data hex is
	 * decoded to bytes and Base64-encoded after the header. Any exception, such as a non-numeric
	 * or empty type or an odd-length hex string, returns "".
	 */
	static String buildPacket(String packetType, String dataString, String headerHex) {
	    if (packetType == null) {
	        packetType = "";
	    }
	    if (dataString == null) {
	        dataString = "";
	    }
	    if (headerHex == null) {
	        headerHex = "";
	    }

	    try {
	        String packet;
	        if (Integer.parseInt(packetType) == 1) {
	        	packet = "$01$" + dataString;
		    } else {
		        DecimalFormat decimalFormat = new DecimalFormat("00");
		        String packetNumber = decimalFormat.format(Integer.parseInt(packetType));
		        char[] txData = Base64Encoder.encode(hexToBytes(dataString));
		        packet = "$" + packetNumber + headerHex + "$" + new String(txData);
		    }
		    return packet;
	    } catch (Exception e) {
	        return "";
	    }
	}
	
	// converts a hex string into bytes, two hex digits per byte
	private static byte[] hexToBytes(String hex) {
		// For example, "1F" gives (1 << 4) + 15 = 31. An odd length makes charAt(i + 1) throw,
		// which buildPacket catches.
		int length = hex.length();
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		return bytes;
	}
	
	private Object sendCommand( Command2 commandType, String dataString ) {
		// Re-registers the plug receiver in case release removed it.
		this.registerReceiver();
		
		// The entry points set this state through notifyWaitingForDevice, so a direct call from
		// any other state does nothing and returns null.
		if ( state != SwiperState.STATE_WAITING_FOR_DEVICE ) {
			return null;
		}
		
		if ( phoneSettings == null ) {
			phoneSettings = new SwiperSettings();
			try {
				phoneSettings.loadDefaults();
			} catch ( Exception e ) {
				this.notifyError("Failed to start recorder.");
				return null;
			}
		}
		
		// Only ENABLE_SWIPE uses swipeGain. On a model whose name contains "Nexus 9", the command
		// gain is doubled, so the default 0.6 becomes 1.2.
		boolean isCommand = commandType != Command2.ENABLE_SWIPE;
		
		double gain;
		if ( isCommand ) {
			if (Build.MODEL.contains("Nexus 9")) {
				gain = commandGain * 2;
			} else {
				gain = commandGain;
			}
		} else {
			gain = this.swipeGain;
		}

		this.recorder = new SwipeAudioReader(context, handler, commandType, enableFilter, gain, timeout, dataString, phoneSettings);
		if ( this.recorder == null ) {
			this.notifyError("Failed to start recorder.");
			return null;
		}
		
		// Set before the session starts, so entry points called during the session are ignored
		// until a terminal message or stopRecorder resets state.
		this.state = SwiperState.STATE_RECORDING;

		// These three commands run startSession on the calling thread and return the reader's
		// value directly. All other commands return null, and their results arrive only as handler
		// messages.
		if ( commandType == Command2.GET_FIRMWARE_VERSION ) {
			this.recorder.startSession();
			return this.recorder.getPlaceholderFirmware();
		} else if ( commandType == Command2.GET_BATTERY_VOLTAGE ) {
			this.recorder.startSession();
			return this.recorder.getBatteryVoltage();
		} else if ( commandType == Command2.SET_FORMAT_ID ) {
			this.recorder.startSession();
			return this.recorder.getFormatId();
		} else {
			// for all other commands
			this.recordThread = new Thread(recorder);
			this.recordThread.start();
		}
		return null;
	}
}
