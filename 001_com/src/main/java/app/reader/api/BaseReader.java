package app.reader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.callback2.CardReaderListener;
import app.device.ErrorCode2;
import app.device.ResponseCode2;
import app.device.ResponseKey;

import java.util.EnumMap;

public abstract class BaseReader implements ReaderDevice {

	/**
	 * Both holders are built with this during construction and keep a back-reference to the
	 * reader.
	 */
	private DeviceSession receiverHolder	=	new ReceiverHolderImpl(this);
	
	private SecurityState stateHolder	=	new ReaderStateHolder(this);
	
	/**
	 * Error responses always carry three entries: Command, ResponseCode set to Error, and
	 * ErrorCode.
	 */
	protected EnumMap<ResponseKey, Object> errorResponse(Object cmd, ErrorCode2 code) {
		EnumMap<ResponseKey, Object> response = new EnumMap<ResponseKey, Object>(ResponseKey.class);
		response.put(ResponseKey.Command, cmd);
		response.put(ResponseKey.ResponseCode, ResponseCode2.Error);
		response.put(ResponseKey.ErrorCode, code);
		return response;
	}
	
	/**
	 * Listens for headset plug and audio-becoming-noisy broadcasts. A null context or receiver
	 * makes this a silent no-op.
	 */
	protected void registerListener(Context ctx, BroadcastReceiver receiver) {
		if (ctx != null && receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            ctx.registerReceiver(receiver, filter);
        }
	}
	
	protected void unregisterListener(Context ctx, BroadcastReceiver receiver) {
		if (ctx != null && receiver != null) {
			// Unregistering a receiver that is not registered throws. It is logged and swallowed,
			// so calling this twice is harmless.
			try {
				ctx.unregisterReceiver(receiver);
			} catch (Exception e) {
				CardReader.Logger2.logException("unregisterAudioJackListener", e);
			}
		}
	}
	
	protected DeviceSession getReceiverHolder2() {
		return this.receiverHolder;
	}
	
	protected SecurityState getStateHolder() {
		return this.stateHolder;
	}
	
	protected boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	protected void postToMainThread(Runnable run) {
		// Always posts for a later run, even when the caller is already on the main thread.
		new Handler(Looper.getMainLooper()).post(run);
	}
	
	/**
	 * Errors go through onSettings; with no listener they are only logged.
	 */
	protected void notifyError(Object command, ErrorCode2 errCode, CardReaderListener cb) {
		if (cb != null) {
			cb.onSettings(errorResponse(command, errCode));
		} else {
			CardReader.Logger2.log(BaseReader.class.getSimpleName(), "failed to notify handler of error:" + errCode.toString() + " for cmd: " + command);
		}
	}
}
