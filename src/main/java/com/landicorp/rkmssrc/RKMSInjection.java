/*
 * Runs a remote key injection session that relays between a device, reached through DataTransfer
 * over a CommunicationManagerBase, and a server reached over a TCP socket. InjectionJob, the
 * public entry point that does the work, first handshakes with the device to learn the server's
 * host and port and connects. It then runs a PEDI exchange, a PEDK exchange that repeats while the
 * server's KN count is nonzero, and a PEDV exchange. Each exchange has a prepare step that queries
 * the device and builds a "[TAGvalue;...]" frame in sendBuffer, a send, a read loop that gathers
 * the reply in recvData, and a process step that pulls fields out with lookupField and forwards
 * them to the device as commands. Device replies carry a result code at index 1 and payload from
 * index 2, and every step returns a byte code where zero means success. deviceRandom, captured in
 * a prepare step, feeds the hash built in the next process step, and remainLen, set while
 * processing PEDK, decides whether that round repeats.
 */
package com.landicorp.rkmssrc;

import android.annotation.SuppressLint;
import android.os.StrictMode;
import android.util.Log;

import com.landicorp.emv.comm.api.CommunicationManagerBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * All session state lives in instance fields that every step reads or overwrites, so one instance
 * runs one InjectionJob at a time; two overlapping calls would interleave writes to sendBuffer,
 * recvData and the saved device random.
 */
public class RKMSInjection {
	
	//socket variable
	private Socket socket = null;
	/**
	 * Set by openSocket and used by readFromRkms and closeSocket; it stays null until a connection
	 * succeeds.
	 */
	private InputStream inputStream = null;
	/**
	 * Set by openSocket alongside inputStream; sendToRkms writes each finished frame here.
	 */
	private OutputStream outputStream = null;
	//define buffer
	private byte[] 	sendBuffer = new byte[6*1024]; //send buffer
	/**
	 * Next free position in sendBuffer and, once a frame is closed with ']', the number of bytes
	 * sendToRkms transmits; each prepare step resets it to zero before writing '['.
	 */
	private int 	sendLength = 0;
	/**
	 * Server reply text gathered across reads; readFromRkms appends to it and lookupField searches
	 * it, and InjectionJob clears it before each read loop so fields from an earlier reply cannot
	 * be found.
	 */
	private String  recvData = "";
	/**
	 * Holds the device random fetched by preparePedks or preparePedvs so the following process
	 * step can place it inside the data it hashes; at 10 bytes, a longer random makes the copy
	 * into it throw.
	 */
	private byte[] deviceRandom = new byte[10];
	/**
	 * Count of valid bytes in deviceRandom, taken from the payload length the device returned.
	 */
	private int deviceRandomLen = 0;
	/**
	 * Channel for every device command; InjectionJob sets its mManager and zeroes its wp and rp
	 * fields before the handshake.
	 */
	private DataTransfer transfer = new DataTransfer();
	
	/**
	 * Group name sent in the PEDI frame as the DG field; set from InjectionJob's argument, which
	 * must be non-empty.
	 */
	private String devGroupName = "";
	
    /**
     * Server host parsed from the handshake reply; openSocket connects to it and GetIP exposes it.
     */
    private String ip = "";
	/**
	 * Server port parsed from the handshake reply; stays 0 until a handshake parses one.
	 */
	private int port = 0;
	
	
	/**
	 * Parsed from the KN field of each PEDK reply; InjectionJob repeats the PEDK round until it
	 * reads zero.
	 */
	private int remainLen = 0;

	 
	/**
	 * Sends the two-byte command 0x99,'0' and, on a zero result code, reads the payload as text
	 * "host;port": for "host;9000", split is 4, ip becomes "host" and port becomes 9000. Returns 1
	 * if the transfer or the device reports failure, otherwise 0.
	 */
	private byte shakeHand()    //shake hand function
	{
		byte[] hostDataIn = new byte[2];
		//container for return data;
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0; 
		byte retCode = 0;
		int index = 0;
		String tmp = "";
		// start
		Log.d("RKMS_Injection&Switch", "1.0.3.0107--shake hand begin--");
		//TLV
		hostDataIn[index++] = (byte)0x99;
		hostDataIn[index] = '0';
		//send command and receive response
		ret = transfer.SentRecvMSG(hostDataIn, index+1, 35000,hostDataOut);
		// A nonzero return from SentRecvMSG is taken as a transport failure; after a good
		// transfer, index 1 of the reply holds the device result code and byte 0 is not examined
		// by any command in this class. The 35000 passed above is the value every device command
		// here uses.
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_ShakeHandhand:shake cmd sent fail");
			return 1;
		}
		//not success
		if(hostDataOut.get(1) != 0x00)  
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_ShakeHandhand:hand shake fail!");
			return 1;
		}
		//get ip and port
		for(int i=2; i<hostDataOut.size(); i++)
		{
			// Each payload byte becomes one char, so the host and port must arrive as plain ASCII
			// text.
			tmp += (char)((byte)hostDataOut.get(i));
		}
		
		// The payload must hold ';' followed by decimal digits; otherwise substring or parseInt
		// throws rather than the method returning a code.
		int split = tmp.indexOf(";");
		ip = tmp.substring(0, split);
		port = Integer.parseInt(tmp.substring(split + 1, tmp.length()));
		Log.d("RKMS_Injection&Switch", "1.0.3.0107IP=" + ip + "  Port=" + tmp.substring(split + 1, tmp.length()));
		// Always zero here, since every failure path has already returned 1.
		return retCode;
	}
	
	/**
	 * Sends 'B',0x00 followed by the signature bytes from the server's KA field, and reports 0
	 * only when the transfer works and the device result code is zero; any other outcome returns
	 * 1, so the device's own code is not passed on.
	 */
	private byte startVerifySign(byte[] cmdData,int cmdDataLen)
	{
		// The 256 bytes above the payload length cover the two header bytes; a 256-byte signature
		// yields a 258-byte command.
		byte[] hostDataIn = new byte[256+cmdDataLen];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0; 
		byte retCode = 0;
		//send data index		
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIStartVerifySign begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x00;
		
		//cmdData
		System.arraycopy(cmdData, 0, hostDataIn, index, cmdDataLen);
		index += cmdDataLen;
		
		//send out and receive reponse
		ret = transfer.SentRecvMSG(hostDataIn, index, 35000, hostDataOut);
		if(ret != 0x00)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIStartVerifySign:sent command fail");
			return 1;
		}
		if(hostDataOut.get(1) != 0x00)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIStartVerifySign:verifysign fail!");
			return 1;
		}
		return retCode;
	}
	
	
	/**
	 * Asks the device with 'B',0x0C for the TLV records preparePedis walks, placing the payload at
	 * outData[0] and its length in outDataLen[0].
	 */
	private byte getAlgorithmInfo(byte[] outData, int[] outDataLen)
	{
		byte[] hostDataIn = new byte[2];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0; 
		byte retCode = 0;
		int index = 0;
		// response data
		byte[] tmpData = new byte[512];
		//start
		Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIGetAlgrithminfo begin--");
		
		hostDataIn[index++] = 'B';
		hostDataIn[index]   = 0x0C;
		//send data out and receive response data
		ret = transfer.SentRecvMSG(hostDataIn, index+1, 35000, hostDataOut);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIGetAlgrithminfo:sent command fail");
			return 1;
		}
		
		// Unlike shakeHand, the device's own result code is returned, so callers see the device's
		// failure value instead of 1.
		retCode = hostDataOut.get(1);
		if(retCode == 0)
		{
			// Payload bytes are first staged in tmpData at their reply positions, index 2 onward,
			// and then shifted down by the arraycopy so they start at outData[0].
			for(int i=2; i<hostDataOut.size(); i++)
			{
				tmpData[i] = hostDataOut.get(i);
			}
			//copy the algorithminfo; it needs to be processed firt by APP
			System.arraycopy(tmpData, 2, outData, 0, hostDataOut.size());	
		}
		// Set even when the result code is nonzero, so the length only means something after the
		// caller has checked the return value.
		outDataLen[0] = hostDataOut.size()-2;
		return retCode;
	}
	
	
	/**
	 * Sends 'B',0x03 and certType; preparePedis asks for type 0x31 for its CC field and 0x30 for
	 * CD. The certificate bytes start at outData[0], and outData must hold the whole payload or
	 * the copy throws.
	 */
	private byte getDeviceCert(byte certType, byte[] outData, int[] outDataLen)
	{
		byte[] hostDataIn = new byte[3];
		//container for returned data
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0; 
		byte retCode = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIGetDeviceCert begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x03;
		hostDataIn[index]   = certType;
		//send out and receive response data
		ret = transfer.SentRecvMSG(hostDataIn, index+1, 35000, hostDataOut);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKIGetDeviceCert:devicecert fail");
			return 1;
		}
		
		// Returns the device's code directly; only the transport failure path is turned into 1.
		retCode = hostDataOut.get(1);
		
		if(retCode == 0)
		{
			for(int i=2; i<hostDataOut.size(); i++)
			{
				outData[i-2] = hostDataOut.get(i);
			}
		}
		outDataLen[0] = hostDataOut.size()-2;
		return retCode;
	}
	
	
	/**
	 * Tells the device the outcome of a server reply with 'B',0x0A and one code byte: the process
	 * steps send 0x00 after a "Y" answer and a failure code otherwise, and they ignore this
	 * method's result on their failure paths.
	 */
	private byte sendReturnCode(byte returnCode)
	{
		List<Byte> hostDataOut = new ArrayList<Byte>();
		byte[] hostDataIn = new byte[3];
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendRetCode begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x0A;
		hostDataIn[index]   = returnCode;
		ret = transfer.SentRecvMSG(hostDataIn, index+1, 35000, hostDataOut);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKISendRetCode:sent return code fail");
			return 1;
		}	
		// Reuses ret for the device's result code, so the caller gets 0 on acceptance, the
		// device's code on rejection, or 1 if the transfer failed.
		ret = hostDataOut.get(1);
		if(ret == 0)
		{
			Log.d("RKMS_Injection&Switch", "1.0.3.0107--EA_RKISendRetCode:done");
		}
		return ret;
	}
	
	/**
	 * Send RKMS certification
	 * 
	 * @param certType 	0:signature cert
	 * 					1:encryption cert
	 * @param padding  	second parameter byte of the command
	 * @param cmdData  	RKMS cert
	 * @param cmdDataLen   length of RKMS cert
	 */
	private byte sendRkmsCert(byte certType, byte padding, byte[] cmdData,int cmdDataLen)
	{
		// Command layout is 'B',0x04,certType,padding and then the certificate, so a 900-byte
		// certificate becomes a 904-byte command. processPedis2 sends the CD certificate with
		// certType 0 first and the CC certificate with certType 1 second.
		byte[] hostDataIn = new byte[256+cmdDataLen];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		// start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendRKMSCert begin--");
        //TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x04; 
		hostDataIn[index++] = certType;
		hostDataIn[index++] = padding; 
		//cmd data
		System.arraycopy(cmdData, 0, hostDataIn, index, cmdDataLen);
		index += cmdDataLen;
		//send cmd and receive response
		ret = transfer.SentRecvMSG(hostDataIn, index, 35000, hostDataOut);
		if(ret != 0x00)
		{
			 Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendRKMSCert: sent RKMS cert fail!");
			 return 1;
		}
		
		// The device result code is passed back unchanged; only a transport failure maps to 1.
		return hostDataOut.get(1);
	}
	
	
	/**
	 * Sends 'B',0x01,type,padding followed by the assembled hash input; processPedks2 passes
	 * padding 0x03 and processPedvs2 passes 0x05, both with type 0x00. The device result code is
	 * returned, or 1 when the transfer fails.
	 */
	private byte sendHashData(byte type, byte padding, byte[] cmdData, int cmdDataLen)
	{
		byte[] hostDataIn = new byte[256+cmdDataLen];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIHashData begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x01;
		hostDataIn[index++] = type;
		hostDataIn[index++] = padding;
		
		System.arraycopy(cmdData, 0, hostDataIn, index, cmdDataLen);
		index += cmdDataLen;
		
		ret = transfer.SentRecvMSG(hostDataIn, index, 35000, hostDataOut);
		if(ret != 0x00)
		{
			 Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIHashData: sent hash fail!");
			 return 1;
		}
		return hostDataOut.get(1);
	}
	
	/**
	 * Fetches a device random with 'B',0x06 and a type byte; both callers pass 0x04 and keep the
	 * result in deviceRandom as well as sending it as the RD field.
	 */
	private byte getDeviceRandom(byte type, byte[] outData, int[] outDataLen)
	{
		byte[] hostDataIn = new byte[3];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetDeviceRandom begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x06;
		hostDataIn[index]   = type;
		
		ret = transfer.SentRecvMSG(hostDataIn, index+1, 35000, hostDataOut);
		if(ret != 0)
		{
			 Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetDeviceRandom:get device random fail!");
			 return 1;
		}
		
		ret = hostDataOut.get(1);
		
		if(ret == 0)
		{
			for(int i=2; i<hostDataOut.size(); i++)
			{
				outData[i-2] = hostDataOut.get(i);
			}
		}
		// Payload length is reported even when ret is nonzero; callers return before using it in
		// that case.
		outDataLen[0] = hostDataOut.size()-2;
		return ret;
	}
	
	/**
	 * Fetches signature bytes with 'B',0x07 and a type byte; preparePedks passes 0x02 and
	 * preparePedvs 0x04, and each sends the hex form as its KA field.
	 */
	private byte getSignData(byte type, byte[] outData, int[] outDataLen)
	{
		byte[] hostDataIn = new byte[3];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetSignData begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x07;
		hostDataIn[index] = type;
		
		ret = transfer.SentRecvMSG(hostDataIn, index+1, 35000, hostDataOut);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetSignData:get sign data fail");
			return 1;
		}
		
		ret = hostDataOut.get(1);
		
		if(ret == 0)
		{
			for(int i=2; i<hostDataOut.size(); i++)
			{
				outData[i-2] = hostDataOut.get(i);
			}
		}
		outDataLen[0] = hostDataOut.size()-2;
		return ret;
	}
	
	/**
	 * Sends 'B',0x08 followed by the decoded AP block from the PEDK reply; it is called only after
	 * startVerifySign has accepted the KA signature.
	 */
	private byte sendEncTk(byte[] cmdData, int cmdDataLen)
	{
		byte[] hostDataIn = new byte[256+cmdDataLen];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendEncTK begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x08; 
		System.arraycopy(cmdData, 0, hostDataIn, index, cmdDataLen);
		index += cmdDataLen;
		//send out and receive response
		ret = transfer.SentRecvMSG(hostDataIn, index, 35000, hostDataOut);
		if(ret != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendEncTK:sent command fail!");
			return 1;
		}
		return hostDataOut.get(1);
	}
	
	/**
	 * Sends 'B',0x09 followed by the decoded KB block, the last device command of a PEDK round.
	 */
	private byte sendEncKey(byte[] cmdData, int cmdDataLen)
	{
		byte[] hostDataIn = new byte[256 + cmdDataLen];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendEnckey begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x09;
		//copy data
		System.arraycopy(cmdData, 0, hostDataIn, index, cmdDataLen);
		index += cmdDataLen;
		//send out and receive response data
		ret = transfer.SentRecvMSG(hostDataIn, index, 35000, hostDataOut);
		if(ret != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendEnckey:send enckey fail");
			return 1;
		}
		
		return (byte)hostDataOut.get(1);
	}
 
	/**
	 * Sends 'B',0x0B followed by the random decoded from the server's RD field. A transport
	 * failure returns 4 here rather than the 1 the other commands use, and callers pass either
	 * value straight back.
	 */
	private byte sendRkmsRandom(byte[] cmdData,int cmdDataLen)
	{
		byte[] hostDataIn = new byte[256+cmdDataLen];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		//send data index
		int index = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendRKMSRandom begin--");
		//TLV
		hostDataIn[index++] = 'B';
		hostDataIn[index++] = 0x0B;
		//cmdData
		System.arraycopy(cmdData, 0, hostDataIn, index, cmdDataLen);
		index += cmdDataLen;
		//send out and receive response;
		ret = transfer.SentRecvMSG(hostDataIn, index, 35000, hostDataOut);
		if(ret != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKISendRKMSRandom:sent RD-RKMS fail");
			return 4;
		}
		
		return (byte)hostDataOut.get(1);
	}
	
	
	/**
	 * Reads the device's KV value with the two-byte command 'B',0x0D; preparePedvs sends it
	 * hex-encoded as the KV field.
	 */
	private byte getKv(byte[] outData, int[] outDataLen)
	{
		 byte[] hostDataIn = new byte[2];
		 List<Byte> hostDataOut = new ArrayList<Byte>();
		 //result code
		 byte ret = 0;
		 byte retCode = 0;
		 //start
		 Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetKV begin--");
		 //TLV
		 hostDataIn[0] = 'B';
		 hostDataIn[1] = 0x0D;
		 //send command and receive response 
		 ret = transfer.SentRecvMSG(hostDataIn, 2, 35000, hostDataOut);
		 if(ret != 0)
		 {
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetKV:get kv fail");
			return 1;
		 }
		 retCode = hostDataOut.get(1);
		 if(retCode == 0)
		 {
			for(int i=2; i<hostDataOut.size(); i++)
			{
				outData[i-2] = hostDataOut.get(i);
			}
		 }
		 outDataLen[0] = hostDataOut.size()-2;
		 return retCode;	
	}
	
	/**
	 * Reads the two-byte key number with 'B',0x02; preparePedks turns it into the decimal KN
	 * field.
	 */
	private byte getKeyNum(byte[] outData, int[] outDataLen)
	{
		byte[] hostDataIn = new byte[2];
		List<Byte> hostDataOut = new ArrayList<Byte>();
		//result code
		byte ret = 0;
		byte retCode = 0;
		//start
		Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetKeyNum begin--");
		//TLV
		hostDataIn[0] = 'B';
		hostDataIn[1] = 0x02;
		//send out and receive response data
		ret = transfer.SentRecvMSG(hostDataIn, 2, 35000, hostDataOut);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKIGetKeyNum:get key num fail");
			return 1;
		}
		retCode = hostDataOut.get(1);
		if(retCode == 0)
		{
			for(int i=2; i<hostDataOut.size(); i++)
			{
				outData[i-2] = hostDataOut.get(i);
			}
		}
		outDataLen[0] = hostDataOut.size()-2;
		return retCode;
	}
	
	/**
	 * Sends 'B',0x0F,0x00 as the final device command after the PEDV signature check, and returns
	 * the device's result code, or 1 if the transfer fails.
	 */
	private byte completeInject()
	{
		byte ret = 0;
		List<Byte> hostDataOut = new ArrayList<Byte>();
		byte[] hostDataIn = new byte[3];
		//TLV
		hostDataIn[0] = 'B';
		hostDataIn[1] = 0x0F;
		hostDataIn[2] = 0;
		ret = transfer.SentRecvMSG(hostDataIn, 3, 35000, hostDataOut);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--EA_RKICompleteInject:send CompleteInject command fail");
			return 1;
		}
		return hostDataOut.get(1);
	}
	

	/**
	 * Builds the PEDI request, for example "[AOPEDI;VS2;DGgrp;RG1;RF0;CC<hex>;CD<hex>;CE1;]", by
	 * adding fixed fields, walking the algorithm TLV records and then appending both device
	 * certificates. Returns 0 with the frame in sendBuffer, a device failure code, 0x82 when no
	 * tag 0x03 record was seen, 0x81 on an unknown tag or empty record, or 1 on a bad length.
	 */
	private byte preparePedis()
	{
		int index = 0;
		int dataLen = 0;
		byte tag = 0;
		byte[] tmpData = new byte[2*1024];
		byte[] tlvData = new byte[512];
		int[] outDataLen = new int[1];
		byte retCode = 0;
		boolean isRecv = false;
		
		String tmp = "";
		//start the message
		sendLength = 0; //clean
		// Resetting sendLength discards any earlier frame; everything appended from here forms the
		// next message.
		sendBuffer[sendLength] = '[';
		sendLength += 1;
		appendTlv("AO", "PEDI");
		appendTlv("VS","2");
		//get Algrithm info
		retCode = getAlgorithmInfo(tmpData, outDataLen);
		// Device payload lands in tmpData with its length in outDataLen[0]; on any nonzero code
		// the half-built frame is abandoned.
		if(retCode != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS:get Algrithm info fail!");
			return retCode;
		}
		
		tmp = "";
		//add device group information
		appendTlv("DG", devGroupName);
		index = 0;
		// Walks records made of one tag byte, one length byte and the value. Example payload 02 01
		// '1' 03 01 '0' (6 bytes): the first record gives RG1 and moves index to 3, the second
		// gives RF0, sets isRecv and moves index to 6, and then 6+1 >= 6 ends the walk.
		do
		{
			//all TLV items processed
			if((index+1) >= outDataLen[0])
			{
				// Fewer than two bytes left means no further record header; the walk only succeeds
				// if a tag 0x03 record was processed.
				if(isRecv == false)
				{
					Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS:do not have RKMS cert return method");
					return (byte)0x82;
				}
				
				//get encrypt certificate
				retCode = getDeviceCert((byte)0x31, tmpData, outDataLen);
				// getDeviceCert reused tmpData and outDataLen, which loses nothing because the
				// record walk is already over.
				if(retCode != 0)
				{
					Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS:EA_RKIGetDeviceCert encrypt cert error!");
					return retCode;
				}
				// The tag 0x31 certificate goes out as CC and, below, the tag 0x30 one as CD, each
				// as two hex characters per byte.
				appendTlv("CC", bytesToHex(tmpData, outDataLen[0]));
		        tmp = "";
				//get signature certificate
				retCode = getDeviceCert((byte)0x30, tmpData, outDataLen);
				if(retCode != 0)
				{
					Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS:EA_RKIGetDeviceCert sign cert error!");
					return retCode;
				}
		        appendTlv("CD", bytesToHex(tmpData, outDataLen[0]));     
				//default RKMS reads the Certificate value
				appendTlv("CE","1");
				// The frame ends with ";]" because appendTlv always closes a field with ';'.
				sendBuffer[sendLength] = ']';
				sendLength += 1;
				
				return retCode;
			}
			tag = tmpData[index++];
			//get data length
			dataLen = tmpData[index++];
			// A declared length above the whole payload length aborts with 1.
			if(dataLen > outDataLen[0])
			{
				Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS:TLV length error!");
				return 1;
			}
			//copy tlv data
			System.arraycopy(tmpData, index, tlvData, 0, dataLen);
			//index moves
			index += dataLen; 
			// Tag 0x01 is accepted but adds no field; tags 0x02 and 0x03 map their first value
			// byte to RG and RF, with '1' giving "1" and anything else "0".
			switch(tag)
			{
				case 0x01:
					break;
				case 0x02:
					//0 means disroaming; 1 means roaming;
					Log.d("", "");
					if(tlvData[0] == '1')                //it is roaming
						appendTlv("RG", "1");
					else                                 //it is disroaming
						appendTlv("RG", "0");
					break;
				case 0x03:
					//flag:
					if(tlvData[0] == '1')
						appendTlv("RF", "1");
					else
						appendTlv("RF", "0");
					isRecv = true;
					break;
				default:
					// Zeroing dataLen makes the do-while test fail, so an unknown tag falls
					// through to the 0x81 return; a known tag with length 0 ends the same way.
					dataLen = 0;
					break;	
			}
		}while(dataLen != 0);
		
		//unknown tag or empty value
		Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS:TLV Tag error");
		return (byte)0x81;
	}
	
	/**
	 * Checks the PEDI reply in recvData and, when the server answered "Y", passes its CD
	 * certificate, CC certificate and RD random to the device in that order. Each missing field
	 * makes the device receive return code 0x01 and the method return 0x30, 0x31 or 0x32; the
	 * first nonzero device result ends the method with that code.
	 */
	private byte processPedis2()
	{
		byte retCode = 0;
		String tmp = "";
		byte[] tmpData = new byte[8*1024];
		int index = 0;
		int[] outDataLen = new int[1];
        // Unlike the PEDK and PEDV handlers, an absent AO returns 0x47 without sending a return
        // code to the device.
        String text = lookupField("AO");
        //it does not has the AO field
        if(text.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:can't get code id");
        	return (byte)0x47;
        }
        
        //it is returned PEDI
        if(text.compareTo("PEDI") != 0)
        {
        	// A reply with another AO is reported to the device as 0x01; handleErrorCode then
        	// gives a mapped code for "ERRO" replies and 1 for anything else.
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:it's not PEDI");
        	sendReturnCode((byte)0x01);
        	retCode = handleErrorCode(text);
        	return retCode;
        }
        
        String answer = lookupField("AN");
        if(answer.length() == 0)
        {
        	sendReturnCode((byte)0x01);
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:can not get answer code");
        	retCode = 0x01;
        	return retCode;
        }
        
        // "N" gives 0x49 to both the device and the caller, while any value other than "Y" or "N"
        // gives 0x01.
        if(answer.compareTo("Y") != 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:answer code is wrong");
        	if(answer.compareTo("N") == 0)
        	{
        		sendReturnCode((byte)0x49);
        		retCode = 0x49;
        		return retCode;
        	}
        	sendReturnCode((byte)0x01);
        	retCode = 0x01;
        	return retCode;
        }
        
       //send return code
       retCode = sendReturnCode((byte)0x00);//Y
        // The device must accept the 0x00 return code before any certificate is sent; its
        // rejection code is returned as is.
        if(retCode != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:send retcode fail");
        	return retCode;
        }
      //get signature certificate
        tmp = lookupField("CD");	
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:get RKMS(CD) sign cert fail");
        	sendReturnCode((byte)0x01);
        	return 0x30;
        }
        //trans to binary
        hexToBytes(tmp, tmpData, outDataLen);
        // Certificate type 0 goes first with the CD value; the CC value follows with type 1, and
        // the padding byte is 0 for both.
        retCode = sendRkmsCert((byte)0x00, (byte)0x00, tmpData, outDataLen[0]);
        if(retCode != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:send RKMS(CD) sign cert fail");
        	return retCode;
        }
        //get encrypted certificate
        tmp = lookupField("CC");
        if(tmp.length() == 0) //not sent
        {
        	sendReturnCode((byte)0x01);
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:can not get encrypt cert");
        	return 0x31;
        }
        // hexToBytes overwrites tmpData and outDataLen, which is fine because the CD bytes were
        // already sent.
        hexToBytes(tmp,tmpData,outDataLen); //trans to binary
        //send return data
        retCode = sendRkmsCert((byte)0x01, (byte)0x00, tmpData, outDataLen[0]);
        if(retCode != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:sent RKMS cert fail");
        	return retCode;
        }
        
        tmp = lookupField("RD");
        if(tmp.length() == 0)
        {
        	sendReturnCode((byte)0x01);
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:get random data fail");
        	return (byte)0x32;
        }
        //trans to binary
        hexToBytes(tmp,tmpData,outDataLen);
       //send random
    	retCode = sendRkmsRandom(tmpData, outDataLen[0]);
    	if(retCode != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDIS2:send random data fail");
        	return retCode;
        }
		// Reaching here means the device accepted the return code, both certificates and the
		// random.
		return 0x00;
	}
	
	/**
	 * Builds a PEDK frame such as "[AOPEDK;FC1;CE1;KN300;RD<hex>;KA<hex>;]" from three device
	 * queries and keeps the device random for processPedks2. Returns 0, or the first nonzero
	 * device code, leaving a partial frame that InjectionJob does not send.
	 */
	private byte preparePedks()
	{
		byte[] tmpData = new byte[2*1024];
		int[] outDataLen = new int[1];
		//result code
		byte ret = 0;
		String tmp = "";
		
		// Starts a new frame, overwriting the PEDI frame or any earlier PEDK frame in sendBuffer.
		sendLength = 0; 
		sendBuffer[sendLength++] = '[';
		//add tlv info
		appendTlv("AO", "PEDK");
		appendTlv("FC", "1");
		appendTlv("CE", "1");
		
		//get key number
		ret = getKeyNum(tmpData, outDataLen);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS:get key num fail");
			return ret;
		}
		//high byte * 256 + low byte
		int keyNumTmp = tmpData[0]*256 + ((tmpData[1] & 0x0F) + ((tmpData[1] >> 4) & 0x0F)*16);
		appendTlv("KN", Integer.toString(keyNumTmp));
		//App to get RP75x Random
		ret = getDeviceRandom((byte)0x04, tmpData, outDataLen);
		if(ret != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS:get dev RD fail");
			 return ret;
		}
		// Saving the random here matters because processPedks2 must hash this exact value after
		// the server replies.
		deviceRandomLen = outDataLen[0];
		//copy data here
		System.arraycopy(tmpData, 0, deviceRandom, 0, outDataLen[0]);
		// The same random also goes to the server, hex-encoded, as RD.
		appendTlv("RD", bytesToHex(tmpData, outDataLen[0]));
		
		tmp = "";
		//app to get RP75X signature
		ret = getSignData((byte)0x02,tmpData, outDataLen);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS:get sign data fail");
			return ret;
		}
		// The signature goes out last, as KA, and ']' then closes the frame.
		appendTlv("KA", bytesToHex(tmpData, outDataLen[0])); 
		sendBuffer[sendLength] = ']';
		sendLength += 1;
		
		return 0x00;
	}
	
	/**
	 * Handles one PEDK reply: after the AO and AN checks and a 0x00 return code, it sends the
	 * server random, builds and sends a hash input, then the KA signature for checking, then the
	 * AP and KB blocks. The hash input is laid out as two count bytes, 'Y', the decoded AP and KB
	 * bytes, the saved device random, the server random and a 0x01 flag. It also stores KN in
	 * remainLen, which decides whether InjectionJob runs another round.
	 */
	private byte processPedks2()
	{
		String temp1 = "";
        String temp2 = "";
        int[]tmpDataLen = new int[1];
        byte[] tmpData1 = new byte[8*1024];
        byte[] tmpData2 = new byte[8*1024];
        int index = 0;
        String tmp = "";
        int result = 0;
        
        // An absent AO sends 0x47 to the device and returns it.
        String text = lookupField("AO");
        if(text.length() == 0)  //not sent AO
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:AO[cannot get code id]");
        	sendReturnCode((byte)0x47);
        	return 0x47;
        }
        
        if(text.compareTo("PEDK") != 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:PEDK[code id error]");
        	sendReturnCode((byte)0x01);
        	return handleErrorCode(text);
        }
        
        tmp = lookupField("KN");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:PEDK[code id error]");
        	sendReturnCode((byte)0x01);
        	return (byte)0x33;
        }
        // KN must be decimal text, as parseInt throws on anything else.
        remainLen = Integer.parseInt(tmp);
        Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2: RemainLen=" + Integer.toString(remainLen));
        //encode the remaining key count into two bytes
        if(remainLen > -1 && remainLen < 100)
        {
        	// Counts 0 to 99 are sent as 0x00 and the count; larger counts split into hundreds and
        	// remainder, so 5 gives 00 05 and 250 gives 02 32 (2 and 50).
        	tmpData2[index++] = (byte)0x00;
        	tmpData2[index++] = (byte)(remainLen & 0xFF);
        }
        else
        {
        	tmpData2[index++] = (byte)(remainLen/100);
        	tmpData2[index++] = (byte)(remainLen%100);
        }
        // AN is read only after KN, so a reply lacking KN fails with 0x33 even when AN is present.
        tmp = lookupField("AN");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:AN[cannot get answer code]");
        	sendReturnCode((byte)0x38);
        	return 0x38;
        }
        
        // An "N" answer yields 0x49, any value other than "Y" or "N" yields 0x01, and in both
        // cases the same code goes to the device.
        if(tmp.compareTo("Y") != 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:answer code is wrong");
        	if(tmp.compareTo("N") == 0) 
        	{
        		sendReturnCode((byte)0x49);
        		return 0x49;
        	}
        	else
        	{
        		sendReturnCode((byte)0x01);
        		return 0x01;
        	}
        }
        
        //tag
        tmpData2[index++] = 'Y';
        //1.
        result = sendReturnCode((byte)0x00);//Y
        // The 'Y' byte is placed before the device is told 0x00; if the device rejects that code,
        // its value is returned and nothing else is sent.
        if(result != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:sent return code fail");
        	return  (byte)result;
        }
        
        tmp = lookupField("AP");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:AP[cannot get tr34block]");
        	sendReturnCode((byte)0x01);
        	return 0x34;
        }
        
        //keep the TR-34 block
        temp2 = tmp;
        // AP and KB hex texts are joined before decoding, so one hexToBytes call yields both
        // blocks back to back; this holds only while AP has an even number of hex characters.
        temp1 += temp2;
        //tr34 key block
        text = lookupField("KB");
        if(text.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:KB[cannot get asn1kb]");
        	sendReturnCode((byte)0x01);
        	return 0x35;
        }
        temp1 += text; 
        Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:KB=" + text);
        //convert hex format to binary format
        hexToBytes(temp1, tmpData1, tmpDataLen);
        // Checks that the count bytes, AP, KB and the device random fit in the 8 KiB hash buffer
        // before copying; if not, the device gets 0x01 and the method returns 0x35.
        if(index + tmpDataLen[0] + deviceRandomLen > tmpData2.length)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:KB[key block length error]");
        	sendReturnCode((byte)0x01);
        	return 0x35;
        }
        System.arraycopy(tmpData1, 0, tmpData2, index, tmpDataLen[0]);
        index += tmpDataLen[0];
        //add deviceRandom
        System.arraycopy(deviceRandom, 0, tmpData2, index, deviceRandomLen);
        index += deviceRandomLen;
      
        tmp = lookupField("RD");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:RD[cannot not get padding method]");
        	sendReturnCode((byte)0x01);
        	return 0x32;
        }
        //trans to binary
        hexToBytes(tmp,tmpData1,tmpDataLen);
        // The extra 1 reserves room for the flag byte appended after the server random.
        if(index + tmpDataLen[0] + 1 > tmpData2.length)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:RD[random data length error]");
        	sendReturnCode((byte)0x01);
        	return 0x32;
        }
        //2.
        //send random data
        result = sendRkmsRandom(tmpData1, tmpDataLen[0]);
        // A failed send of the server random ends the round with that code, 4 on a transport
        // failure, before any hashing.
        if(result != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:sent RKMS Random fail");
        	return (byte)result;
        }
        //copy RKMS random to tmpData2
        System.arraycopy(tmpData1,0,tmpData2,index,tmpDataLen[0]);
        index += tmpDataLen[0];
        // CE is required, but only its presence is checked; its value does not change the hash
        // input.
        if(lookupField("CE").length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:CE[cannot get padding method]");
        	sendReturnCode((byte)0x01);
        	return 0x36;
        }
        // Worked size: count 2 + 'Y' 1 + AP 40 + KB 60 + device random 8 + server random 8 + flag
        // 1 gives an index of 120 bytes passed to sendHashData.
        tmpData2[index++] = 0x01; //flag
        //3. send hash
        result = sendHashData((byte)0x00, (byte)0x03, tmpData2, index);
        if(result != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:sent HASH fail");
        	return (byte)result;
        }
        
        // KA is looked up only after the device accepted the hash, and the decoded signature goes
        // to startVerifySign, which returns 1 for any device rejection.
        tmp = lookupField("KA");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:get sign data fail");
        	sendReturnCode((byte)0x01);
        	return 0x37;        	
        }
        //trans to binary
 		hexToBytes(tmp,tmpData1,tmpDataLen);
		//4.
 		//start Verify Sign
		result = startVerifySign(tmpData1, tmpDataLen[0]);
		if(result != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:KA[verifysign fail]");
			return (byte)result;
		}
		//get TR-34 block
		hexToBytes(temp2, tmpData1, tmpDataLen);
		//5.
		//send encTK
		result = sendEncTk(tmpData1, tmpDataLen[0]);
		// A device rejection of the AP block stops the round before KB is decoded and sent.
		if(result != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:sent EncTK fail");
			return (byte)result;
		}
		//text = asn1KeyBlock
		hexToBytes(text,tmpData1,tmpDataLen);
		//6.  
		//send enckey
		result = sendEncKey(tmpData1, tmpDataLen[0]);
		if(result != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDKS2:sent Enckey fail");
			return (byte)result;
		}
		// A zero return leaves remainLen holding this reply's KN for InjectionJob's loop test.
		return 0x00;
	}
	
	/**
	 * Builds a PEDV frame such as "[AOPEDV;CE1;RD<hex>;KV<hex>;KA<hex>;]" from a fresh device
	 * random, the KV value and a type 0x04 signature. Returns 0 or the first nonzero device code.
	 */
	private byte preparePedvs()
	{
		byte[] tmpData = new byte[2*1024];
		int[] pDataLen = new int[1];
	
		byte ret = 0;
		String tmp = "";
		//initialize
		sendLength = 0; 
		sendBuffer[sendLength++] = '[';
		//add tlv info
		appendTlv("AO", "PEDV");
		appendTlv("CE", "1");
		ret = getDeviceRandom((byte)0x04, tmpData, pDataLen);        //get RP75X Random
		if(ret != 0x00)
		{
			 Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS:get dev RD fail");
			 return ret;
		}
		// Overwrites the random kept during PEDK, so processPedvs2 hashes the one sent in this
		// frame.
		deviceRandomLen = pDataLen[0];
		//copy data
		System.arraycopy(tmpData, 0, deviceRandom, 0, pDataLen[0]);
		appendTlv("RD", bytesToHex(tmpData, pDataLen[0]));
		tmp = "";
		// getKv reuses tmpData and pDataLen, which is fine because the random was already saved
		// and hex-encoded.
		ret = getKv(tmpData, pDataLen);
		if(ret != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS:get KV fail!");
			return ret;
		}
		appendTlv("KV", bytesToHex(tmpData, pDataLen[0]));
		tmp = "";
		ret = getSignData((byte)0x04, tmpData, pDataLen);
		if(ret != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS:get sign data fail");
			return ret;
		}
		appendTlv("KA", bytesToHex(tmpData, pDataLen[0])); 
		sendBuffer[sendLength] = ']';
		sendLength += 1;
		
		return 0x00;
	}
	
	
	/**
	 * Handles the PEDV reply: it checks AO and the BB answer, tells the device 0x00, hashes 'Y',
	 * the saved device random, the server random and a 0x01 flag, has the device check the KA
	 * signature, and finishes with completeInject. When a field is absent, this handler sends the
	 * device the same code it returns, unlike the PEDK handler, which sends 0x01.
	 */
	private byte processPedvs2()
	{
		byte retCode = 0;
		String text = lookupField("AO");
		String tmp = "";
		byte[] tempData1 = new byte[2*1024];
        byte[] tempData2 = new byte[1024];
        int[] pDataLen = new int[1];
        int Index = 0;
        //1. check if codeid presents 
        if(text.length() == 0)
        {
        	sendReturnCode((byte)0x47);
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:cannot get code id");
        	return 0x47;
        }
        //code id  
        if(text.compareTo("PEDV") != 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:cod id is not PEDV");
        	sendReturnCode((byte)0x01);
        	retCode = handleErrorCode(text);
        	return retCode;
        }
        //2.
        text = lookupField("BB");
        // The answer in this reply is read from BB, not AN as in the PEDI and PEDK replies.
        if(text.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:cannot get return code");
        	sendReturnCode((byte)0x39);
        	return 0x39;
        }
        
        if(text.compareTo("Y") != 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:answer code is error!");
        	if(text.compareTo("N") == 0)
        	{
        		sendReturnCode((byte)0x49);
        		return 0x49;
        	}
        	else
        	{
        		sendReturnCode((byte)0x01);
        		return 0x01;
        	}
        }
        
        // This hash input has no count bytes, so 'Y' sits at offset 0.
        tempData2[Index++] = 'Y';
        //3.
        //send return code
        retCode = sendReturnCode((byte)0x00);
        if(retCode != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:send return code fail");
        	return retCode;    	
        }
        //copy the deviceRandom to temp2
        System.arraycopy(deviceRandom, 0, tempData2, Index, deviceRandomLen);
        Index += deviceRandomLen;
        //get rd
        tmp = lookupField("RD");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:get RKMS RD fail");
        	sendReturnCode((byte)0x32);
        	return (byte)0x32;
        }
        //trans to binary
        hexToBytes(tmp, tempData1, pDataLen);
        // The 1 KiB buffer must fit the server random plus the trailing flag; with 'Y' and an
        // 8-byte device random, Index is 9, so the server random may be up to 1014 bytes.
        if(Index + pDataLen[0] + 1 > tempData2.length)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:RKMS RD length error");
        	sendReturnCode((byte)0x32);
        	return (byte)0x32;
        }
        //copy rd from rkms
        System.arraycopy(tempData1, 0, tempData2, Index, pDataLen[0]);
        Index += pDataLen[0];
        
        text = lookupField("CE");
        if(text.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:CE[cannot get padding method]");
        	sendReturnCode((byte)0x36);
        	return (byte)0x36;
        }
        
        tempData2[Index++] = 0x01;    //flag
        //4.send hash
        retCode = sendHashData((byte)0x00, (byte)0x05, tempData2, Index);
        // Type 0x00 with padding 0x05 here, against padding 0x03 in the PEDK round.
        if(retCode != 0x00)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:send RKIHashData fail");
        	return retCode;
        }
        
        tmp = lookupField("KA");
        if(tmp.length() == 0)
        {
        	Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:get sign data fail");
        	sendReturnCode((byte)0x37);
        	return (byte)0x37;
        }
        //trans to binary
		hexToBytes(tmp, tempData1, pDataLen);
		//5.  verify sign
		retCode = startVerifySign(tempData1, pDataLen[0]);
		if(retCode != 0x00) 
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:sent VerifySign fail");
			return retCode;
		}
		//6. complete inject
		retCode = completeInject();
		// completeInject is reached only after the signature check passed, and its nonzero result
		// becomes the job's result.
		if(retCode != 0x00)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--PEDVS2:send CompleteInject command fail");
			return retCode;
		}
		return 0x00;
	}
	
	
	/**
	 * Open socket to the RKMS server
	 */
	@SuppressLint("NewApi")
	private byte openSocket(String ip,int portNum)
	{
        // Replaces the calling thread's StrictMode policy with one whose only penalty is a log
        // entry, so connecting from the main thread logs a violation instead of raising
        // NetworkOnMainThreadException; the policy stays in force on that thread after this method
        // returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
		// The Socket constructor resolves the host and connects before returning, blocking the
		// caller; no connect or read timeout is set.
		try 
		{
			//connect rkms server
			socket = new Socket(ip, portNum);    
			Log.d("RKMS_Injection&Switch","1.0.3.0107--openSocket:socket open success");
			//get outputstream
			outputStream = socket.getOutputStream();   //open  
			Log.d("RKMS_Injection&Switch","1.0.3.0107--openSocket:get outputstream success");
			//get inputstream
			inputStream = socket.getInputStream();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--openSocket:get inputstream success");
		} 
		catch (UnknownHostException e) 
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--openSocket:the ip address is not resolved!");
			e.printStackTrace();
			// Both an unresolved host and other connection errors return 1, which InjectionJob
			// reports as 0x40.
			return 1;
		} 
		catch (IOException e) 
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--openSocket:an error occurs while creating the socket");
			Log.d("RKMS_Injection&Switch","1.0.3.0107--openSocket:"+e.getMessage());
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	
	/**
	 * Send data to rkms server
	 */
	private byte sendToRkms(byte[] send_data, int len)
	{
		// Writes the first len bytes and flushes; an IOException from either returns 1, which
		// InjectionJob reports as 0x45, 0x48 or 0x4A depending on the round.
		byte result = 0x00;
		try 
		{
			outputStream.write(send_data, 0, len);
			Log.d("RKMS_Injection&Switch","1.0.3.0107--Send2RKMS:write data to stream success");
			outputStream.flush();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--Send2RKMS:flush stream success");
		}
		catch (IOException e) 
		{
			result = 1;
			Log.d("RKMS_Injection&Switch","1.0.3.0107--Send2RKMS:an error occurs while writing to this stream");
			Log.d("RKMS_Injection&Switch","1.0.3.0107--Send2RKMS:"+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Read from RKMS server and append to the received data
	 * 
	 * @return the received data so far, or "error" when nothing was read
	 */    
	private String readFromRkms()
	{		
		// Makes a single blocking read of up to 15 KiB and appends the bytes, one char each, to
		// recvData; a read that returns -1 or 0, or throws, clears recvData and yields "error".
		// Example: reads of "[AOPEDI;AN" then "Y;CD...;]" leave recvData holding the joined text,
		// and InjectionJob's loop stops there because it ends with ']'.
		String cmdData = "";
		//data container
		byte[] cmdBuffer = new byte[15*1024];
		//received characters
		StringBuilder strBuilder = new StringBuilder();
		//number of bytes read
		int nrLen = 0; 
		try
		{
			nrLen = inputStream.read(cmdBuffer, 0, cmdBuffer.length);
			Log.d("RKMS_Injection&Switch","1.0.3.0107--ReadfromRKMS:read from stream success:"+Integer.toString(nrLen));
		}
		catch (IOException e) 
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--ReadfromRKMS:the stream is closed or another IOException occurs");
			Log.d("RKMS_Injection&Switch","1.0.3.0107--ReadfromRKMS:"+e.getMessage());
			e.printStackTrace();
		}	
		for(int i=0;i<nrLen;i++)
		{
			strBuilder.append((char)cmdBuffer[i]);
		}
        		
		// Clearing recvData on failure means lookupField finds no AO, so the following process
		// step fails with 0x47.
		if(nrLen < 1)
		{
			recvData = "";
			return "error";
		}
		cmdData = recvData;
		cmdData += strBuilder.toString();
		recvData = cmdData;
		return recvData;
	}
	
	/**
	 * Close socket
	 * 
	 */
	private void closeSocket()
	{
		// Closes the input stream, output stream and socket in that order; an IOException from one
		// close skips the ones after it and is only logged. InjectionJob calls this only after
		// openSocket succeeded.
		try 
		{
		    inputStream.close();
			outputStream.close();
			socket.close();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--colseSocket:close socket success");
		} 
		catch (IOException e) 
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--colseSocket:close socket fail"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Trans TLV data to hex
	 */
	private String bytesToHex(byte[] temp, int tempDataLen)
	{		
		// Emits two uppercase hex digits per byte, high nibble first, for the first tempDataLen
		// bytes. Masking after the shift handles negative bytes: (byte)0xF0 gives (-16 >> 4) &
		// 0x0F = 0x0F and then 0, producing "F0". The result is twice tempDataLen characters long.
		String hexstr="";
		for(int i=0;i<tempDataLen;i++)
		{
		    switch((temp[i]>>4)&0x0F)
		    {
		    case 0x00:
		    {
		        hexstr+='0';
		        break;
		    }
		    case 0x01:
		    {
		        hexstr+='1';
		        break;
		    }
		    case 0x02:
		    {
		        hexstr+='2';
		        break;
		    }
		    case 0x03:
		    {
		        hexstr+='3';
		        break;
		    }
		    case 0x04:
		    {
		        hexstr+='4';
		        break;
		    }
		    case 0x05:
		    {
		        hexstr+='5';
		        break;
		    }
		    case 0x06:
		    {
		        hexstr+='6';
		        break;
		    }
		    case 0x07:
		    {
		        hexstr+='7';
		        break;
		    }
		    case 0x08:
		    {
		        hexstr+='8';
		        break;
		    }
		    case 0x09:
		    {
		        hexstr+='9';
		        break;
		    }
		    case 0x0A:
		    {
		        hexstr+='A';
		        break;
		    }
		    case 0x0B:
		    {
		        hexstr+='B';
		        break;
		    }
		    case 0x0C:
		    {
		        hexstr+='C';
		        break;
		    }
		    case 0x0D:
		    {
		        hexstr+='D';
		        break;
		    }
		    case 0x0E:
		    {
		        hexstr+='E';
		        break;
		    }
		    case 0x0F:
		    {
		        hexstr+='F';
		        break;
		    }
		    }
		    
		    // Low nibble of the same byte, so each byte always produces exactly two characters.
		    switch((temp[i])&0x0F)
		    {
		        case 0x00:
		        {
		            hexstr+='0';
		            break;
		        }
		        case 0x01:
		        {
		            hexstr+='1';
		            break;
		        }
		        case 0x02:
		        {
		            hexstr+='2';
		            break;
		        }
		        case 0x03:
		        {
		            hexstr+='3';
		            break;
		        }
		        case 0x04:
		        {
		            hexstr+='4';
		            break;
		        }
		        case 0x05:
		        {
		            hexstr+='5';
		            break;
		        }
		        case 0x06:
		        {
		            hexstr+='6';
		            break;
		        }
		        case 0x07:
		        {
		            hexstr+='7';
		            break;
		        }
		        case 0x08:
		        {
		            hexstr+='8';
		            break;
		        }
		        case 0x09:
		        {
		            hexstr+='9';
		            break;
		        }
		        case 0x0A:
		        {
		            hexstr+='A';
		            break;
		        }
		        case 0x0B:
		        {
		            hexstr+='B';
		            break;
		        }
		        case 0x0C:
		        {
		            hexstr+='C';
		            break;
		        }
		        case 0x0D:
		        {
		            hexstr+='D';
		            break;
		        }
		        case 0x0E:
		        {
		            hexstr+='E';
		            break;
		        }
		        case 0x0F:
		        {
		            hexstr+='F';
		            break;
		        }
		    }       
		}
		return hexstr;
	}
	
	
	/**
	 * Decodes pairs of uppercase hex digits into tempData from index 0 and stores the byte count
	 * in tempDataLen[0]; "3A0F" gives 0x3A,0x0F and a count of 2. Decoding stops when tempData is
	 * full, so longer text is cut at the buffer size.
	 */
	private void hexToBytes(String str, byte[] tempData, int[] tempDataLen)
	{
        int idx = 0;
		for(int i=0;i<str.length() && idx < tempData.length;i++)
		{
	        switch(str.charAt(i))
	        {
	        case '0':
	            {
	                tempData[idx] = 0x00;
	                break;
	            }
	        case '1':
	            {
	                tempData[idx] = 0x10;
	                break;
	            }
	        case '2':
	            {
	                tempData[idx] = 0x20;
	                break;
	            }
	        case '3':
	            {
	                tempData[idx] = 0x30;
	                break;
	            }
	        case '4':
	            {
	                tempData[idx] = 0x40;
	                break;
	            }
	        case '5':
	            {
	                tempData[idx] = 0x50;
	                break;
	            }
	        case '6':
	            {
	                tempData[idx] = 0x60;
	                break;
	            }
	        case '7':
	            {
	                tempData[idx] = 0x70;
	                break;
	            }
	        case '8':
	            {
	                tempData[idx] = (byte)0x80;
	                break;
	            }
	        case '9':
	            {
	                tempData[idx] = (byte)0x90;
	                break;
	            }
	        case 'A':
	            {
	                tempData[idx] = (byte)0xA0;
	                break;
	            }
	        case 'B':
	            {
	                tempData[idx] = (byte)0xB0;
	                break;
	            }
	        case 'C':
	            {
	                tempData[idx] = (byte)0xC0;
	                break;
	            }
	        case 'D':
	            {
	                tempData[idx] = (byte)0xD0;
	                break;
	            }
	        case 'E':
	            {
	                tempData[idx] = (byte)0xE0;
	                break;
	            }
	        case 'F':
	            {
	                tempData[idx] = (byte)0xF0;
	                break;
	            }
	        }
	        // The loop index advances twice per byte, once here for the low digit and once in the
	        // for header. With an odd count such as "3A7", the lone '7' sets tempData[1] to 0x70
	        // but the break skips idx++, so the count stays 1.
	        i += 1;
	        if(i == str.length())
	            break;
	        switch(str.charAt(i))
	        {
	        case '0':
	            {
	                // Each low-digit case clears the low nibble before setting it, keeping only
	                // the high digit written by the first switch.
	                tempData[idx] &= 0xF0;
	                break;
	            }
	        case '1':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x01;
	                break;
	            }
	        case '2':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x02;
	                break;
	            }
	        case '3':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x03;
	                break;
	            }
	        case '4':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x04;
	                break;
	            }
	        case '5':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x05;
	                break;
	            }
	        case '6':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x06;
	                break;
	            }
	        case '7':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x07;
	                break;
	            }
	        case '8':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x08;
	                break;
	            }
	        case '9':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x09;
	                break;
	            }
	        case 'A':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x0A;
	                break;
	            }
	        case 'B':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x0B;
	                break;
	            }
	        case 'C':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x0C;
	                break;
	            }
	        case 'D':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x0D;
	                break;
	            }
	        case 'E':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x0E;
	                break;
	            }
	        case 'F':
	            {
	                tempData[idx] &= 0xF0;
	                tempData[idx] |= 0x0F;
	                break;
	            }
	        }         
	        idx++;         
		}
		tempDataLen[0] = idx;
	}
	
	/**
	 * Returns the text between a tag and the next ';' in recvData, or "" when the tag or that ';'
	 * is absent. AO is matched anywhere because it follows '[' directly, other tags only as
	 * ";TAG". For "[AOPEDI;ANY;KN3;]", AO gives "PEDI" (match at 1, value from 3 to 7) and AN
	 * gives "Y" (match at 7, value from 10 to 11).
	 */
	private String lookupField(String Name)
	{
		int offset = 0;
		int len = 0;
		String ret = "";
		
		offset = 0;		
		// indexOf finds only the first occurrence, so a repeated tag always yields its first
		// value.
		if(Name.compareTo("AO") == 0)
			offset = recvData.indexOf(Name);
		else
			offset = recvData.indexOf(";"+Name);
		if(offset < 0)
		{
			return ret;
		}
		if(Name.compareTo("AO") == 0)
			offset += 2; //skip the tag
		else
		    offset += 3; //skip ';' and the tag
		int begin = offset;
		for(;offset < recvData.length(); offset++)
		{
			if(recvData.charAt(offset) == ';')
			{
				// len marks the end of the value; an empty value such as ";AN;" returns "", which
				// callers treat the same as an absent tag.
				len = offset;
				break;
			}
		}
		if(offset == recvData.length()) //can't find ";"
		{
			return ret;
		}
		ret = recvData.substring(begin, len);
		return ret;
	}
	
	
	
	/**
	 * Writes the two tag characters, the value characters and a ';' at sendLength, advancing it by
	 * 2 plus the value length plus 1: appendTlv("KN","300") adds "KN300;" and moves sendLength up
	 * by 6. Each char is cast to its low byte. Frames must fit within sendBuffer's 6*1024 bytes,
	 * as a write past it throws ArrayIndexOutOfBoundsException, and the CC and CD certificates
	 * take twice their byte length in hex.
	 */
	private void appendTlv(String tag,String value)
	{
		//tag
		sendBuffer[sendLength] = (byte)tag.charAt(0);
		sendLength += 1;
		sendBuffer[sendLength] = (byte)tag.charAt(1);
		sendLength += 1;
		
		//value
		for(int i=0; i < value.length(); i++)
		{
			sendBuffer[sendLength] = (byte)value.charAt(i);
			sendLength += 1;
		}
		//;
		sendBuffer[sendLength] = ';';
		sendLength += 1;
	}
	
	/**
	 * Runs a whole session and returns 0 on success or the first failure code. These are 0x43 for
	 * an empty group name, 0x01 without a connected manager, 1 from the handshake, 0x40 if the
	 * socket cannot open, and 0x45, 0x48 or 0x4A if a frame cannot be sent; otherwise the code
	 * comes from a prepare or process step. Every failure after the socket opens closes it before
	 * returning.
	 */
	public byte InjectionJob(CommunicationManagerBase mManager,String DevGroupName)
	{
		byte retCode = 0;
		int index = 0;
		int rcvLen = 0;
		String rcvData = "";
		String tmp = "";
		
		// Zeroed before the argument checks, so even a call that returns 0x43 resets them.
		transfer.wp = 0;
		transfer.rp = 0;
		
		if((DevGroupName == null) || (DevGroupName.length() == 0))
		{
			return (byte)0x43;
		}
		devGroupName = DevGroupName;
		// The manager must report itself connected, since the handshake below is the first command
		// sent through it.
		if((mManager == null) || (mManager.isConnected() == false))
		{
			//First check //bluetooth close
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:bluetooth is close;mManager == null");
			return (byte)0x01;
		}
		
		// Must be set before shakeHand, the first command sent through transfer.
		transfer.mManager = mManager;
		//1.0 shake hand
		retCode = shakeHand();
		if(retCode != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:shake hand fail!");
			return retCode;
		}
		// ip and port now hold the values from the handshake reply, which the connection below
		// uses.
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:shake hand success!");
		//1.1 connect RKMS server
		if(openSocket(ip, port) != 0)
		{
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:InjectionJob:openSocket fail");
			return (byte)0x40;
		}
		
		//2.pedis
		//2.1 get info from rp75x
		retCode = preparePedis();
		if(retCode != 0)   //comm error
		{
			closeSocket();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:get data from RP75X fail!");
			return retCode;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDIS:get data from RP75X success!");
		//2.2 send information to server
		if(sendToRkms(sendBuffer, sendLength) != 0)
		{
			closeSocket();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:send data to RKMS fail!");
			return (byte)0x45;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:send data to RKMS success!");
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDIS operation success!");
		//2.3 receive information from server
		recvData = "";
		// Up to ten reads are joined until the text ends with ']' or a read fails; after ten reads
		// without ']', the partial text is processed anyway, and a failed read leaves recvData
		// empty.
		for(int i=0; i<10; i++)  //loop 10 times
		{
			tmp = "";
			rcvData = readFromRkms();
			if(rcvData.compareTo("error") == 0)
				break;
			// A successful read added at least one char, so the last-char check always has a
			// character to look at.
			if(rcvData.charAt(rcvData.length()- 1) == ']')
				break;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:read data from RKMS success!recvlen:"+Integer.toString(recvData.length()));
		
		//3.pedis2
		retCode = processPedis2();
		if(retCode != 0)        //send fail
		{
			closeSocket();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDIS2 operation fail!");
			return retCode;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDIS2 operation success!");
		// Cleared before the loop; each processPedks2 call sets it again from the reply's KN
		// before the loop test.
		remainLen = (byte)0;
		//4.pedks
		do
		{
			//get last data
			retCode = preparePedks();
			if(retCode != 0)
			{
				closeSocket();
				Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDKS:get data from RP75X fail!");
				return retCode;
			}
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDKS:get data from RP75X success!");
			//send to RKMS
			if(sendToRkms(sendBuffer, sendLength) != 0)
			{
				closeSocket();
				Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDKS:send data to RKMS fail!");
				return (byte)0x48;
			}
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:send data to RKMS success!");
			//5.read data
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDKS operation success!");
			//receive response from server
			recvData = "";
			// Same read loop as the PEDI round, and each PEDK round starts from a cleared
			// recvData.
			for(int i=0; i<10; i++)
			{
				tmp = "";
				rcvData = readFromRkms();
				if(rcvData.compareTo("error") == 0)
					break;
				if(rcvData.charAt(rcvData.length()- 1) == ']')
					break;
			}
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:read data from RKMS success!recvlen:"+Integer.toString(recvData.length()));
			//6.
			retCode = processPedks2();
			if(retCode != 0)
			{
				closeSocket();
				Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDKS2:operation fail!");
				return retCode;
			}
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDKS2:operation success!");
		}while(remainLen != 0);
		//prepare for pedvs
		//7.get data from app
		retCode = preparePedvs();
		if(retCode != 0)
		{
			closeSocket();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDVS:get data from RP75X fail!");
			return retCode;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDV:get data from RP75X success!");
		
		//send to rkms for verifier
		if(sendToRkms(sendBuffer, sendLength) != 0)
		{
			closeSocket();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDVS:send data to RKMS fail!");
			return (byte)0x4A;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDVS:send data to RKMS success!");
		//receive data
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDVS operation success!");
		//receive response from server
		recvData = "";
		for(int i=0; i<10; i++)
		{
			tmp = "";
			rcvData = readFromRkms();
			if(rcvData.compareTo("error") == 0)   //read data fail
				break;
			if(rcvData.charAt(rcvData.length()- 1) == ']')  //or read data done
				break;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:read data from RKMS success!recvlen:"+Integer.toString(recvData.length()));
		//8.
		//process RKMS echo data verifier
		retCode = processPedvs2();
		if(retCode != 0)
		{
			closeSocket();
			Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDVS2:send data to RP75X fail!");
			return retCode;
		}
		Log.d("RKMS_Injection&Switch","1.0.3.0107--InjectionJob:PEDVS2:send data to RP75X success!");
		//9.finish
		closeSocket();
		// The socket is closed on success as well, so a later call must handshake and connect
		// again.
		return 0;
	}
	
	/**
	 * Handle error code
	 */
	private byte handleErrorCode(String szText)
	{
		// Only an "ERRO" AO consults the AM field and maps it through mapErrorCode; any other
		// unexpected AO returns 0x01.
		byte result = 0;
		String tmp = "";
		if(szText.compareTo("ERRO") == 0)
		{
			tmp = lookupField("AM");
			result = mapErrorCode(tmp);
			return result;
		}
		return 0x01;
	}
	
	/**
	 * Map error code
	 */
	private byte mapErrorCode(String item)
	{
		// Maps the listed two-digit server codes onto 0x50 to 0x74 in the order they are listed,
		// skipping inputs such as "05" and "64"; "13" becomes 0x57 and "65" becomes 0x64. Anything
		// unlisted, including "", gives 0x01.
		byte result = 0;
		if(item.compareTo("01") == 0)
		{
			result = (byte)0x50;
		}
		else if(item.compareTo("02") == 0)
		{
			result = (byte)0x51;
		}
		else if(item.compareTo("03") == 0)
		{
			result = (byte)0x52;
		}
		else if(item.compareTo("04") == 0)
		{
			result = (byte)0x53;
		}
		else if(item.compareTo("06") == 0)
		{
			result = (byte)0x54;
		}
		else if(item.compareTo("08") == 0)
		{
			result = (byte)0x55;
		}
		else if(item.compareTo("09") == 0)
		{
			result = (byte)0x56;
		}
		else if(item.compareTo("13") == 0)
		{
			result = (byte)0x57;
		}
		else if(item.compareTo("14") == 0)
		{
			result = (byte)0x58;
		}
		else if(item.compareTo("19") == 0)
		{
			result = (byte)0x59;
		}
		else if(item.compareTo("34") == 0)
		{
			result = (byte)0x5A;
		}
		else if(item.compareTo("48") == 0)
		{
			result = (byte)0x5B;
		}
		else if(item.compareTo("52") == 0)
		{
			result = (byte)0x5C;
		}
		else if(item.compareTo("57") == 0)
		{
			result = (byte)0x5D;
		}
		else if(item.compareTo("58") == 0)
		{
			result = (byte)0x5E;
		}
		else if(item.compareTo("59") == 0)
		{
			result = (byte)0x5F;
		}
		else if(item.compareTo("60") == 0)
		{
			result = (byte)0x60;
		}
		else if(item.compareTo("61") == 0)
		{
			result = (byte)0x61;
		}
		else if(item.compareTo("62") == 0)
		{
			result = (byte)0x62;
		}
		else if(item.compareTo("63") == 0)
		{
			result = (byte)0x63;
		}
		else if(item.compareTo("65") == 0)
		{
			result = (byte)0x64;
		}
		else if(item.compareTo("66") == 0)
		{
			result = (byte)0x65;
		}
		else if(item.compareTo("67") == 0)
		{
			result = (byte)0x66;
		}
		else if(item.compareTo("68") == 0)
		{
			result = (byte)0x67;
		}
		else if(item.compareTo("70") == 0)
		{
			result = (byte)0x68;
		}
		else if(item.compareTo("71") == 0)
		{
			result = (byte)0x69;
		}
		else if(item.compareTo("72") == 0)
		{
			result = (byte)0x6A;
		}
		else if(item.compareTo("73") == 0)
		{
			result = (byte)0x6B;
		}
		else if(item.compareTo("74") == 0)
		{
			result = (byte)0x6C;
		}
		else if(item.compareTo("75") == 0)
		{
			result = (byte)0x6D;
		}
		else if(item.compareTo("76") == 0)
		{
			result = (byte)0x6E;
		}
		else if(item.compareTo("77") == 0)
		{
			result = (byte)0x6F;
		}
		else if(item.compareTo("78") == 0)
		{
			result = (byte)0x70;
		}
		else if(item.compareTo("79") == 0)
		{
			result = (byte)0x71;
		}
		else if(item.compareTo("80") == 0)
		{
			result = (byte)0x72;
		}
		else if(item.compareTo("81") == 0)
		{
			result = (byte)0x73;
		}
		else if(item.compareTo("82") == 0)
		{
			result = (byte)0x74;
		}
		else
		{
			result = 0x01;
		}
		return result;
	}
	
	/**
	 * Returns the same version text that prefixes every log message in this class.
	 */
	public static String getLibVersion() {
		return "1.0.3.0107";
	}
	
	/**
	 * Returns the port parsed by the most recent handshake, or 0 if none has parsed one.
	 */
	public int GetPort()
	{
		return port;
	}
	
	/**
	 * Returns the host parsed by the most recent handshake, or "" if none has parsed one.
	 */
	public String GetIP()
	{
		return ip;
	}
	
};
