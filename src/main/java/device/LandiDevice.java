/*
 * Shared base for readers driven through the Landi communication library. open gets a manager for
 * the inherited channel and either starts opening the device or, on pin-pad models, registers the
 * headset receiver. connect resets the found-device list, stores the discovery listener and starts
 * the library search with this object as search listener, optionally alongside a background scan
 * of bonded and attached devices. Both sources feed postAvailableDevice, which drops duplicates
 * and forwards new devices; disconnect and reset drop the listener.
 */
package device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.landicorp.emv.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.reader.api.DeviceSession;
import app.reader.api.SecurityState;
import app.callback2.DeviceListener;
import app.callback2.StatusCallback;
import com.valnetia.roamreaderunifiedapi.data.Device;
import app.device.ConnectionType;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

abstract class LandiDevice extends CardReaderBase implements DeviceSearchListener {
	private static final String TAG = "l";
	/**
	 * Reference to the discovery listener.
	 */
	private DeviceListener discoveryListener;
	
	protected DeviceSession session;
	
	protected SecurityState terminalInfo;
	
	/**
	 * Devices found by the current search.
	 */
	protected List<Device> availableDevices;

	protected LandiDevice() {
		super();
		LogUtils.write(TAG, "Landi API version::" + CommunicationManagerBase.getLibVersion());
	}

	@Override
	public boolean open(Context context, StatusCallback listener) {
		// A receiver left by an earlier open is unregistered from the old context before that
		// context is replaced; only pin-pad models register it, so only they check.
		if (isPinPadSupported()) {
			if (this.context != null && ready) {
				unregisterListener(this.context, headsetReceiver);
			}
		}		
		this.context = context.getApplicationContext();
		this.activationCallback = listener;
		
		LogUtils.write(TAG, "initialize::communicationChannel::" + channel.toString());
		// The manager depends on the inherited channel, so channel must be set before open;
		// session and state are fetched after device is assigned.
		device = CommunicationManagerBase.getInstance(channel, this.context);
		session = getReceiverHolder();
		terminalInfo = getState();
		// Bluetooth and USB devices are opened right away
		if (channel == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH || channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID || channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV) {
			startOpenDevice(null);
		} else if (isPinPadSupported()) {
			registerListener(this.context, headsetReceiver);
			ready = true;
		}
		return super.open(context, listener);
	}
	
	@Override
	public List<Device> getAvailableDevices() {
		// Before the first connect this is a new empty list on each call; afterwards it is the
		// live list that searches keep adding to.
		return (availableDevices != null) ? availableDevices : new ArrayList<Device>();
	}

	@SuppressWarnings("synthetic-access")
	protected void postAvailableDevice(Device device) {
		// discoverOneDevice passes null for a Bluetooth result without an identifier, and such
		// calls are ignored.
		if (device == null) return;
		synchronized (this) {
			// Requires connect to have created the list; contains uses Device equality, so a
			// device found by both the library search and the bonded scan is reported once.
			if (this.availableDevices.contains(device)) return;
			LogUtils.write(TAG, "postAvailableDevice::" + device.toString());
			this.availableDevices.add(device);
		}
		// Read once so a disconnect clearing the field between check and call cannot cause a null
		// call; notification happens outside the lock.
		DeviceListener listener = this.discoveryListener;
		if (listener != null) {
			listener.onCardData(device);
		}
	}
	
	@Override
	public void disconnect() {
		this.discoveryListener = null; // This should kill any further reporting from the asynchronous discovery thread
		CommunicationManagerBase.stopSearchDevices();
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceSearchListener#discoverOneDevice(com.landicorp.emv.comm.api.DeviceInfo)
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public void discoverOneDevice(DeviceInfo device) {
		Device profile = null;
		// Audio jack results get the fixed name only on pin-pad models and Bluetooth results need
		// an identifier; everything else, including audio jack on a model without pin-pad support,
		// is reported as USB.
		if (isPinPadSupported() && device.getDevChannel() == DeviceCommunicationChannel.AUDIOJACK) {
			profile = new Device(getType(), ConnectionType.AudioJack, "AUDIOJACK", "AUDIOJACK");
		} else if (device.getDevChannel() == DeviceCommunicationChannel.BLUETOOTH) {
			if (device.getIdentifier() != null) {
				profile = new Device(getType(), ConnectionType.Bluetooth, device.getName(), device.getIdentifier());
			}
		} else {
			profile = new Device(getType(), ConnectionType.Usb, device.getName(), device.getIdentifier());	
		}
		postAvailableDevice(profile);
	}
	
	@Override
	public boolean reset() {
		LogUtils.write(TAG, "release::" + channel.toString());
		// Closes the device first, then unregisters the receiver only for ready pin-pad models on
		// the audio jack channel; ready and the listener are cleared either way.
		startCloseDevice((String) null);
		if (isPinPadSupported() && channel == DeviceCommunicationChannel.AUDIOJACK && ready) {
			unregisterListener(this.context, headsetReceiver);
		}
		ready = false;
		this.discoveryListener = null;
		
		return super.reset();
	}

	@SuppressLint("interfaceforbid")
	@Override
	public void connect(Context context, Boolean includeConnected, Long timeoutInSeconds, DeviceListener listener) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
	    // Cleared in place, so a list returned earlier by getAvailableDevices is emptied too.
	    if (this.availableDevices != null) {
	    	this.availableDevices.clear();
	    } else {
	    	this.availableDevices = new ArrayList<Device>();
	    }
		this.discoveryListener = listener;
		// includeConnected is unboxed, so it must not be null; when true the bonded and attached
		// scan runs alongside the library search.
		if (includeConnected) {
			new DeviceSearchTask().start();
		}
		// Searches audio jack, Bluetooth and USB for timeoutInSeconds, with this object receiving
		// results through its DeviceSearchListener methods.
		CommunicationManagerBase.searchDevices (this, CommunicationManagerBase.SearchMode.AUDIOJACK_BLUETOOTH_USB, context, timeoutInSeconds);
	}
	
	private class DeviceSearchTask extends AsyncTask<Void, Void, List<Device>> {
		protected List<Device> collectDevices(Void... call) {
			List<Device> devices = new ArrayList<Device>();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Looper.myLooper() == null) {
				Looper.prepare();
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> devicelist = adapter.getBondedDevices();
        	Iterator<BluetoothDevice> searchdevice = devicelist.iterator();
        	BluetoothDevice mydevice;
        	while (searchdevice.hasNext()) { 
        		mydevice = searchdevice.next();
        		String macAddress = mydevice.getAddress();
        		// Bonded devices without an address are skipped; the address becomes the
        		// identifier.
        		if (macAddress != null) {
        			devices.add(new Device(getType(), ConnectionType.Bluetooth, mydevice.getName(), mydevice.getAddress()));
        		}
        	}
        	// USB devices are listed only for models reporting encryption support, each identified
        	// by its numeric device id, so id 1002 becomes "1002".
        	if (isEncryptionSupported()) {
        	    UsbManager usbManager = (UsbManager) LandiDevice.this.context.getSystemService(Context.USB_SERVICE); // API level 12!
        	    HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList(); // API level 12!
        	    ArrayList<UsbDevice> aUsbDeviceList = new ArrayList<UsbDevice>(usbDeviceList.values());
        	    for (UsbDevice usb : aUsbDeviceList) {
        	    	devices.add(new Device(getType(), ConnectionType.Usb, usb.getDeviceName(), String.valueOf(usb.getDeviceId())));
        	    }
        	}
            return devices;
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected List<Device> doInBackground(Void... call) {
			return collectDevices(call);
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		protected void onPostExecute(List<Device> devices) {
			// Runs on the main thread after the scan; devices the library search already posted
			// are dropped by postAvailableDevice.
			publishDevices(devices);
		}
		
		@SuppressWarnings("synthetic-access")
		protected void publishDevices(List<Device> devices) {
			for (Device device : devices) {
				postAvailableDevice(device);
			}
		}
		
		@SuppressLint({ "interfaceforbid", "newapi" }) // HONEYCOMB
		protected void start() {
		    // From Honeycomb on, the thread pool executor lets the task run in parallel instead of
		    // queuing behind other tasks on the default serial executor.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		    } else {
		        super.execute(new Void[0]);
		    }
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.emv.comm.api.CommunicationManagerBase.DeviceSearchListener#discoverComplete()
	 */
	@Override
	public void discoverComplete() {
		// Reported only if no disconnect or reset has cleared the listener.
		DeviceListener listener = this.discoveryListener;
		if (listener != null) {
			listener.onDisconnect();
		}
	}
}
