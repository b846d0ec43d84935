/*
 * Frames byte messages for a link reached through a CommunicationManagerBase, sends them packet by
 * packet and reassembles the reply. SentRecvMSG drives the exchange: sendMessage cuts the data
 * into packets of at most 2040 bytes, sendPack wraps each one as STX, version, serial number,
 * length, data, LRC and ETX, and sendData hands the frame to mManager and waits on sendCondition
 * for onSendOK. Incoming bytes arrive through onReceive into a 6 KB ring buffer, which recvData
 * drains under the same lock and wakes on recvCondition. recvPack checks each frame, and after
 * every packet the side that received it answers with a two-byte 0x90 ACK/NAK packet. mManager
 * must be set before any call, and EA_UNSDownload instead passes a file to mManager.downLoad and
 * waits for the download callbacks.
 */
package com.landicorp.rkmssrc;

import static com.landicorp.rkmssrc.ReturnCode.EM_RETURN_ERRPARAM;
import static com.landicorp.rkmssrc.ReturnCode.EM_RETURN_ERROR;
import static com.landicorp.rkmssrc.ReturnCode.EM_RETURN_NAK;
import static com.landicorp.rkmssrc.ReturnCode.EM_RETURN_SUCCESS;
import static com.landicorp.rkmssrc.ReturnCode.EM_RETURN_TIMEOUT;
import static com.landicorp.rkmssrc.ReturnCode.EM_SUCCESS;

import android.os.ConditionVariable;
import android.util.Log;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DownloadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The object passes itself to mManager as both the communication and the download callback, so the
 * callbacks reach the calling thread only through the two ConditionVariables and the ring buffer.
 */
public class DataTransfer implements CommunicationCallBack, DownloadCallback{
		
	    /**
	     * Ring buffer of 6144 bytes: onReceive writes at wp, recvData reads at rp, both wrap to 0
	     * past the last index, and wp equal to rp means the ring is empty.
	     */
	    private byte[] 				recvBuffer 		= new byte[6 * 1024];		//接收缓冲区
	    private List<Byte> 		pendingBytes 	= new ArrayList<Byte>();
	    public int 					wp 						= 0;	//写指针
	    public int 					rp			 			= 0;	//读指针
	    private int					 receiveCount = 0;
	  	/**
	  	 * The caller assigns this before sending; sendData returns EM_RETURN_ERROR while it is
	  	 * null.
	  	 */
	  	public CommunicationManagerBase mManager = null;

	    public DataTransfer() {
		}
	
		/**
		 * Copies the first sendLength bytes into a List<Byte>, starts mManager.exchangeData with
		 * this object as callback and blocks until onSendOK. Returns 0 on success, a nonzero
		 * exchangeData result cast to byte, EM_RETURN_ERROR without a manager, or
		 * EM_RETURN_TIMEOUT once timeOut milliseconds pass.
		 */
		private byte sendData(byte[] sendBuf, int sendLength, long timeOut) {
	    	Log.d(Tag,"1.0.3.0107--sentData:sent data by bluetooth" + "-----");
	        List<Byte> data = new ArrayList<Byte>(); 
	       
	        for (int i = 0; i < sendLength; i++)
	            data.add(sendBuf[i]);	                		
			
			if (mManager == null)	
			{
				Log.d(Tag,"1.0.3.0107--sentData:mManager == null");
				return EM_RETURN_ERROR;
			}
			sendCondition.close();
			int nRet = mManager.exchangeData(data, timeOut, this);
			if (nRet != 0) {
				Log.d(Tag,"1.0.3.0107sent data fail");
				return (byte)nRet;
			}
	        // block returns false when the timeout runs out. Closed before the send, so a late
	        // onSendOK of an earlier send that timed out can't pass this wait. onDownloadComplete
	        // and onDownloadError also open this condition.
	        if(!sendCondition.block(timeOut))			//阻塞等待 onSendOK
	        {
	        	Log.d(Tag,"1.0.3.0107--sentData:sent data timeout");
	        	return EM_RETURN_TIMEOUT;
	        }
	        // Closed again after a successful wait so the condition starts shut for the next
	        // waiter, whether that is sendData or EA_UNSDownload.
	        sendCondition.close();  
	        
	        return 0;
	    }

		/**
		 * Opening sendCondition releases the wait in sendData, or in EA_UNSDownload if one is
		 * pending.
		 */
		public void onSendOK() {
			Log.d(Tag, "1.0.3.0107--Send Command OK");
			sendCondition.open();
		}

		public void onProgress(byte[] cmd) {
			Log.d(Tag, "1.0.3.0107--onProgress---");
		}

		/**
		 * Appends each received chunk to the ring under the recvBuffer lock, wrapping wp at 6144.
		 * recvCondition is opened only when dataReady was false, which recvData sets just before
		 * it waits on an empty ring; true means a wakeup is already pending.
		 */
		public void onReceive(byte[] recvBuf) {
			Log.d(Tag, "1.0.3.0107--onReceive begin------");
			String strlog = "";
			synchronized (recvBuffer) {
			for (int nCount = 0; nCount < recvBuf.length; nCount++) {
				recvBuffer[wp++] = recvBuf[nCount]; // 把收到的数据放入recvBuffer中
				strlog += Integer.toHexString(0xFF & recvBuf[nCount]);
				strlog += ",";
				if (wp > recvBuffer.length - 1)
					wp = 0;
			}
			// receiveCount only numbers these log lines; the 0xFFFFFFFF mask leaves the int
			// unchanged.
			Log.d("trace_11", Integer.toString(receiveCount++ & 0xFFFFFFFF) + "-" + strlog);
			if (dataReady == false) {
				dataReady = true;
				recvCondition.open();
			}
			}
		}

		/**
		 * Neither onTimeout nor onError opens a condition, so a caller blocked in sendData or
		 * recvData keeps waiting until its own timeout or another callback.
		 */
		public void onTimeout() {
			Log.d(Tag, "1.0.3.0107--onTimeout----");
		}

		public void onError(int errorCode, String error) {
			Log.d(Tag, "1.0.3.0107--onError--code:" + Integer.toString(errorCode)
					+ error);
		}

		public void onDownloadComplete() {
			Log.d(Tag, "1.0.3.0107--onDownloadComplete");
	    	// Set before the open, so EA_UNSDownload reads true when it wakes and reports success.
	    	downloadDone = true;
	    	sendCondition.open();
		}
	    /**
	     * UNS文件下载进度
		 * 
		 * @param NumCurrentFram
	     *            当前已发送的文件帧数
	     * @param NumAllFaram
	     *            文件所有帧数
	     */
		public void onDownloadProgress(int NumCurrentFram, int NumAllFaram) {
			Log.d(Tag, "1.0.3.0107--onDownloadProgress");
		}
		
	    /**
	     * UNS文件下载失败
	     * 
	     * @param errCode
	     *            下载失败的错误码
	     */
	    public void onDownloadError(int errCode) {
			Log.d(Tag, "1.0.3.0107--onDownloadError");
	        // Stored before the open so the woken EA_UNSDownload returns this code; downloadDone
	        // stays false, which marks the wakeup as a failure.
	        this.downloadError = errCode;
	    	sendCondition.open();
	    }

		/**
		 * XORs the first sendLength bytes into one byte; for 0x01, 0x02, 0x04 the result is 0x07.
		 * Below length 2 it returns sendBuf[0] unchanged, which it reads even when sendLength is
		 * 0.
		 */
		private byte calculateLrc(byte[] sendBuf, int sendLength)					//异或校验 
	    {
	        int i;
	        byte crc;
	        crc = sendBuf[0];
	        if (sendLength < 2)
	            return crc;
	        for (i = 1; i < sendLength; i++)
	        {
	            crc ^= sendBuf[i];
	        }
	        return crc;
	    }
	    
	    /**
	     * Builds one frame in a 4096-byte buffer: STX 0x02, version 0x01, big-endian serial
	     * number, big-endian data length, the data, one LRC byte and the etx byte. It then sends
	     * the frame with sendData. The framing adds 8 bytes, so sendLength must stay at or below
	     * 4088, and any sendData failure is reported as EM_RETURN_TIMEOUT.
	     */
	    private byte sendPack(short sn, byte[] sendBuf, int sendLength, byte etx, int timeOut)
	    {
	        int i = 0, datalrc = 0, packlrc = 0;
	        byte[] packBuf = new byte[USER_RECV_BUFLEN];
	        	
	        Log.d(Tag,"1.0.3.0107--SentPack begin--");
	        if (sendBuf == null)
	            return EM_RETURN_ERRPARAM;

	        packBuf[i++] = SPECIALSYMBOL_STX;								//start transimitting the packeg
	        packBuf[i++] = VERSION;										//protol version
	        // For sn 300, sn / 256 gives 0x01 and sn % 256 gives 0x2C.
	        packBuf[i++] = (byte)(sn / 256);								//SN
	        packBuf[i++] = (byte)(sn % 256);

	        // A length of 2040 is written as 0x07 followed by 0xF8.
	        packBuf[i++] = (byte)(sendLength / 256);						//datefield length
	        packlrc = packBuf[i - 1];
	        packBuf[i++] = (byte)(sendLength % 256);
	        packlrc ^= packBuf[i - 1];									//xor of the length bytes
	
	        System.arraycopy(sendBuf, 0, packBuf, i, sendLength);
	        i += sendLength;
	        datalrc = calculateLrc(sendBuf, sendLength);			
	        // The LRC covers the two length bytes and the data but not STX, version or serial
	        // number; for length 0x00, 0x02 and data 0x90, 0x06 it is 0x02 ^ 0x96 = 0x94.
	        packBuf[i] = (byte)(packlrc ^ datalrc);						//get xor of protol LRC and datefield LRC
	        i += 1;
	         
	        packBuf[i++] = etx;											//etx
 
	        if (0 != sendData(packBuf, i, timeOut))
	        {
	        	Log.d(Tag,"1.0.3.0107--SentPack:send pack fail!");
	            return EM_RETURN_TIMEOUT;
	        }

	        return EM_SUCCESS;
	    }

	    /**
	     * Sends sendBuf as consecutive packets numbered from 1, and after each one waits in
	     * recvNack for the peer's ACK packet. Chunks of 2040 bytes end with ETX 0x17 and the last
	     * chunk with 0x03, so 5000 bytes go out as 2040, 2040 and 920 bytes with serial numbers 1,
	     * 2 and 3. A NAK counts as failure like any other error, and no packet is sent again.
	     */
	    private byte sendMessage(byte[] sendBuf, int sendLen, int timeOut)
	    {
	        int msgLen = sendLen;
	        int pos = 0;
	        short sn = 1;
	        int sendLenTemp;
	        byte[] sendBufTemp = new byte[USER_MAX_SENDTLEGTH];
	        byte etx;
	
	        Log.d(Tag,"1.0.3.0107--SentMSG begin--");
	        if (sendBuf == null || sendLen == 0)
	            return EM_RETURN_ERRPARAM;

	        while (msgLen != 0)										//逐包发送
	        {
	            if (msgLen > USER_MAX_SENDTLEGTH)				//超过 2040 个字节时分包，ETX_DLESTX 表示后面还有包
	            {
	                sendLenTemp = USER_MAX_SENDTLEGTH;
	                etx = ETX_DLESTX;
	            }
	            else
	            {
	                sendLenTemp = msgLen;
	                etx = ETX_NORMAL;
	            }
	            System.arraycopy(sendBuf, pos, sendBufTemp, 0, sendLenTemp);				//将 sendBuf 刷到 sendBufTemp
	            if (EM_SUCCESS != sendPack(sn, sendBufTemp, sendLenTemp, etx, timeOut))
	            {
	            	Log.d(Tag,"1.0.3.0107--SentMSG:send pack fail");
	                return EM_RETURN_ERROR;
	            }
		            
	            Log.d(Tag,"1.0.3.0107--SentMSG:send pack done");
	            pos += sendLenTemp;
	            msgLen -= sendLenTemp;
	            
	            if (EM_RETURN_SUCCESS != recvNack())									//方法执行失败 
	            {
	            	Log.d(Tag,"1.0.3.0107--SentMSG:recv nack fail");
	                return EM_RETURN_ERROR;
	            }
	            Log.d(Tag,"1.0.3.0107--SentMSG:recv nack success");
	            sn++;
		    }
	        return EM_SUCCESS;
	    }

	    /**
	     * Answers a received packet with a two-byte packet, 0x90 followed by flag (0x06 ACK or
	     * 0x15 NAK), with serial number 1 and ETX 0x03; this is the same shape recvNack expects
	     * from the peer.
	     */
	    private byte sendAckNak(byte flag, int timeout)
	    {
	        byte[] sendBuf = new byte[USER_RECV_BUFLEN / 2];
	        
	        Log.d(Tag,"1.0.3.0107--SentNACK begin--flag(0x06-ACK;0x15-NAK):" + Integer.toHexString(flag));
			sendBuf[0] = (byte)0x90;

			sendBuf[1] = flag;

			if (0 != sendPack((short)1, sendBuf, 2, ETX_NORMAL, timeout)) {
				Log.d(Tag,"1.0.3.0107--SentNACK:sent NACK fail!");
				return EM_RETURN_ERROR;
			}
	
			return EM_SUCCESS;
		}

	    /**
	     * Reads one frame through recvData, with each read waiting up to timeout ms for data. It
	     * checks STX, version, the length range, LRC and ETX; the serial number is read but not
	     * compared. On success it copies the data into recvBuf, sets recvLen[0] and stores the ETX
	     * in the etx field, which tells the caller whether more packets follow.
	     */
	    private byte recvPack(byte[] recvBuf, int[] recvLen, int timeout)
	    {
	        byte[] recvTemp = new byte[USER_RECV_BUFLEN];
	        byte lrc, etxLRC;
	        byte[] etx = new byte[1];
	        int numberfield = 0;

	        Log.d(Tag,"1.0.3.0107--RecvPack begin---");
	        lrc = 0;
	    	// STX
	        if (0 != recvData(recvTemp, 1, timeout) || recvTemp[0] != SPECIALSYMBOL_STX) {
				Log.d(Tag,"1.0.3.0107--RecvPack:get STX fail");
				return EM_RETURN_ERROR;
			}

	        // VERSION
	        if (0 != recvData(recvTemp, 1, timeout) || recvTemp[0] != VERSION) {
				Log.d(Tag,"1.0.3.0107--RecvPack:get version fail");
				return EM_RETURN_ERROR;
			}

	        //PDU number
	        if (0 != recvData(recvTemp, 2, timeout)) {
					Log.d(Tag,"1.0.3.0107--RecvPack:get frame No fail");
					return EM_RETURN_ERROR;
			}

	        //length of datefield
	        if (0 != recvData(recvTemp, 2, timeout)) {
					Log.d(Tag,"1.0.3.0107--RecvPack:get data fiel length fail");
					return EM_RETURN_ERROR;
			}
	        else
	        {
	            // Rebuilds the big-endian length: the two nibbles of the low byte add up to its
	            // unsigned value, while the high byte stays signed, so a high byte of 0x80 or more
	            // gives a negative length and fails the range check. Bytes 0x01, 0xA0 give 256 + 0
	            // + 160 = 416.
	            numberfield = recvTemp[0] * 256 + (recvTemp[1] & 0x0F) + (((recvTemp[1] >> 4) & 0x0F) * 16);
	            lrc = (byte)(recvTemp[0] ^ recvTemp[1]);

	            // The length must fit both the 4096-byte scratch buffer and the caller's buffer;
	            // recvNack passes only 2048 bytes.
	            if (numberfield < 0 || numberfield > recvTemp.length || numberfield > recvBuf.length) {
					Log.d(Tag,"1.0.3.0107--RecvPack:data fiel length out of range");
					return EM_RETURN_ERROR;
				}

	            //fetch the datefield
	            if (0 != recvData(recvTemp, numberfield, timeout)) {
					Log.d(Tag,"1.0.3.0107--RecvPack:get data fiel fail");
					return EM_RETURN_ERROR;
				}
	            else
	            {
					// Mirrors sendPack: the received LRC byte, read into the one-byte etx array,
					// must equal the XOR of the length bytes and every data byte.
					lrc ^= calculateLrc(recvTemp, numberfield);
					if (0 != recvData(etx, 1, timeout) || etx[0] != lrc) //transmission LRC  compare with calculated LRC
					{
						Log.d(Tag,"1.0.3.0107--RecvPack:lrc fail");
						return EM_RETURN_ERROR;
					}
	            }
	        }

	        //fetch 0x03
	        System.arraycopy(recvTemp, 0, recvBuf, 0, numberfield);
	        // recvBuf and recvLen are filled before the ETX is read, so they hold the data even
	        // when the ETX check below fails.
	        recvLen[0] = numberfield;

	        if (0 != recvData(etx, 1, timeout)) {
					Log.d(Tag,"1.0.3.0107--RecvPack:get etx fail");
					return EM_RETURN_ERROR;
			}
	        else
	        {
	            etxLRC = etx[0];
				// Only 0x03 (last packet) and 0x17 (more follow) are accepted; any other byte
				// clears the etx field and fails the frame.
				if (etxLRC == ETX_NORMAL || etxLRC == ETX_DLESTX) {
					this.etx = etxLRC;
				} else {
					this.etx = 0x00;
					Log.d(Tag,"1.0.3.0107--RecvPack:etx is wrong!");
					return EM_RETURN_ERROR;
				}
			}

	        return EM_SUCCESS;
	    }
	    
		/**
		 * Copies recvLen bytes from the ring into recvBuf and blocks whenever the ring is empty.
		 * timeOut limits each wait, not the whole read, so bytes arriving slowly can make the read
		 * take longer than timeOut in total. Returns 1 for a null buffer and EM_RETURN_TIMEOUT
		 * when a wait runs out; bytes copied before that are already taken out of the ring.
		 */
		private byte recvData(byte[] recvBuf, int recvLen, int timeOut) {
			int i;
			String strlog = "";

			if (recvBuf == null) {
				Log.d(Tag,"1.0.3.0107--RecvData:RecvBuf is null");
				return 1;
			}
			for (i = 0; i < recvLen; i++) {
				// Waits whenever the ring is empty. dataReady is cleared first so that the next
				// onReceive opens recvCondition.
				while (true)
				{
					synchronized (recvBuffer) {
						if (wp != rp)
							break;
						dataReady = false;
					}
					if (!recvCondition.block(timeOut))
					{
						Log.d(Tag,"1.0.3.0107--RecvData:blok fail");
						return EM_RETURN_TIMEOUT;
					}
					Log.d(Tag,"1.0.3.0107--RecvData:blok end");
					// Closed after waking so the next wait on an empty ring blocks until onReceive
					// opens the condition again.
					recvCondition.close();
				}
				recvBuf[i] = recvBuffer[rp];
				rp++;
				if (rp > recvBuffer.length - 1) {
					rp = 0;
				}
				strlog += Integer.toHexString(0xFF & recvBuf[i]);
				strlog += ",";
			}
			Log.d(Tag, "1.0.3.0107--RecvData:the getting data:" + strlog+ "recvlen:" + Integer.toString(recvLen));
			return EM_SUCCESS;

		}

		/**
		 * Receives packets with recvPack, appends each payload to recvBuf and acknowledges it with
		 * an ACK packet before reading the next, stopping after a packet that ends with ETX 0x03.
		 * The list is appended to, not cleared, so entries already in it stay in front of the
		 * reply. The ACK send waits up to 120000 ms whatever timeOut is.
		 */
		private byte recvMessage(List<Byte> recvBuf, int timeOut) {
			byte[] recvTemp = new byte[USER_RECV_BUFLEN];
			int[] recvLen = new int[1];
			int i;

			Log.d(Tag, "1.0.3.0107--RecvMSG begin--");
			while (true) {
				if (EM_SUCCESS != recvPack(recvTemp, recvLen, timeOut)) {
					Log.d(Tag, "1.0.3.0107--RecvMSG:recieve MSG fail!");
					return EM_RETURN_ERROR;
				} else {
					for (i = 0; i < recvLen[0]; i++)
						recvBuf.add(recvTemp[i]);

					if (EM_RETURN_SUCCESS != sendAckNak(NAK_ACK, 120000)) {
						Log.d(Tag, "1.0.3.0107--RecvMSG:sent NACK fail!");
						return EM_RETURN_ERROR;
					}
					Log.d(Tag, "1.0.3.0107--RecvMSG:send nack ok");

					//record the pack is the last one or not
					if (ETX_NORMAL == etx)
						break;
					else
						etx = 0x00;
				}
			}

			Log.d(Tag, "1.0.3.0107--RecvMSG:done");
			return EM_RETURN_SUCCESS;
		}
	 
	    /**
	     * Reads the peer's reply to one sent packet, with a fixed 120000 ms wait per byte. The
	     * reply must end with ETX 0x03 and carry exactly 0x90 followed by 0x06 for EM_SUCCESS or
	     * 0x15 for EM_RETURN_NAK; any other shape gives EM_RETURN_ERROR.
	     */
	    private byte recvNack()
	    {
	        byte[] recvTemp = new byte[USER_RECV_BUFLEN / 2];
	        int[] recvLen = new int[1];

	        Log.d(Tag,"1.0.3.0107--RecvNack begin----");
			if (EM_SUCCESS != recvPack(recvTemp, recvLen, 120000)) {
				Log.d(Tag,"1.0.3.0107get NACK fail!");
				return EM_RETURN_ERROR;
			}
			
			Log.d(Tag,"1.0.3.0107--RecvNack:RecvNack success");
			if (ETX_NORMAL != etx) {
				Log.d(Tag,"1.0.3.0107--RecvNack:the etx is wrong when recieve nack!");
				return EM_RETURN_ERROR;
			} else
				etx = 0x00;
			
			Log.d(Tag,"1.0.3.0107--RecvNack:the etx is right when recieve nack!");


			if (recvLen[0] != 2) {
				Log.d(Tag,"1.0.3.0107--RecvNack:the length of nack is wrong!");
				return EM_RETURN_ERROR;
			}
			
			Log.d(Tag,"1.0.3.0107--RecvNack:the length of nack is right!");

			if (recvTemp[0] != (byte)0x90) {
				Log.d(Tag,"1.0.3.0107--RecvNack:the nack is wrong!");
				return EM_RETURN_ERROR;
			}

			Log.d(Tag,"1.0.3.0107--RecvNack:the nack is right!");
			if (recvTemp[1] == NAK_ACK) {
				Log.d(Tag,"1.0.3.0107--RecvNack:ACK!");
				return EM_SUCCESS;
			} else if (recvTemp[1] == NAK_NACK) {
				Log.d(Tag,"1.0.3.0107--RecvNack:NAK!");
				return EM_RETURN_NAK;
			} else {
				Log.d(Tag,"1.0.3.0107--RecvNack:recieve error!");
				return EM_RETURN_ERROR;
			}
		}


	    /**
	     * Sends sentData, then reads the whole reply into RecvData, returning 0 when both steps
	     * succeed or else the first nonzero code from sendMessage or recvMessage. The loop body
	     * either returns or breaks on its first pass, so a single round is made.
	     */
	    public  byte SentRecvMSG(byte[]  sentData,int sentlen,int timeout, List<Byte> RecvData)
	    {
	        int i=0;
	    	Log.d(Tag,"1.0.3.0107--SentRecvMSG begin--len=" + Integer.toString(sentlen));
			for(i = 0; i < 3; i++)
			{
				i = 0;
				i = sendMessage(sentData,sentlen,timeout);
				if (i != 0) {
					Log.d(Tag,"1.0.3.0107--SentRecvMSG sent data fail!");
					return (byte)i;
				}

				i = recvMessage(RecvData, timeout);
				if (i != 0) {
					Log.d(Tag,"1.0.3.0107--SentRecvMSG:receive data fail!");
					return (byte)i;
				} else
					break;
			}
			
	        return (byte)i;
	    }

	    /**UNS文件下载*/
	    public byte EA_UNSDownload(String fullname){
	    	Log.d(Tag,"1.0.3.0107--EA_UNSDSownload begin----");
	    	downloadDone = false;
	    	mManager.downLoad(fullname, this);
	    	sendCondition.block();
       	 	sendCondition.close();
       	 	if(!downloadDone)
       	 	{
				Log.d(Tag, "1.0.3.0107--EA_UNSDSownload:UNS file download fail;"
						+ "error code" + Integer.toString(downloadError));
	    		return (byte)downloadError;
       	 	}
	   	
	    	return EM_RETURN_SUCCESS;
	    }
	    
	    /**
	     * Shared with the callbacks: onSendOK, onDownloadComplete and onDownloadError open
	     * sendCondition, and only onReceive opens recvCondition.
	     */
	    private ConditionVariable sendCondition= new ConditionVariable();    
	    private ConditionVariable recvCondition= new ConditionVariable();    
	    /**
	     * Read and written only under the recvBuffer lock; false means a reader may be waiting, so
	     * the next onReceive must open recvCondition.
	     */
	    private boolean dataReady   	 = false;  
	    private boolean downloadDone = false; 
	    private int		   downloadError = 0;
	    private final static String Tag = "RKMS_Injection&Switch";
	    private final static String LibVersion="1.0.3.0107";
	    /**
	     * Scratch size for building and reading a frame; 2040 data bytes per sent packet leave
	     * room for the 8 bytes of framing.
	     */
	    private final static int USER_RECV_BUFLEN = 4096;
	    private final static int USER_MAX_SENDTLEGTH = 2040;
	    private final static byte SPECIALSYMBOL_STX = 0x02;
	    private final static byte VERSION = 0x01;
	    private final static byte ETX_NORMAL = 0x03;		//最后一包
	    private final static byte ETX_DLESTX = 0x17;		//后面还有包
	    private final static byte NAK_ACK = 0x06;
	    private final static byte NAK_NACK = 0x15;
	    /**
	     * Set by recvPack to the ETX of the last frame, then reset to 0 by recvNack after its
	     * check and by recvMessage after a 0x17 packet.
	     */
	    private byte etx;
	    
	    public static String getLibVersion(){
	    	return LibVersion;
	    }
}
