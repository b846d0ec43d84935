/*
 * Byte-valued status codes. The EM_RETURN_ values are the results DataTransfer returns from its
 * send, receive and download paths, and the other groups give fixed values to device, RKMS and
 * general error conditions. All are byte constants, so values above 0x7F are stored as negative
 * numbers and match only bytes with the same bit pattern.
 */
package com.landicorp.rkmssrc;

public class ReturnCode
{
    /**
     * EM_RETURN_SUCCESS and EM_SUCCESS are both 0, and DataTransfer tests results against either
     * one, so the two must stay equal.
     */
    public final static byte EM_RETURN_SUCCESS = 0;
    public final static byte EM_RETURN_ERROR = 1;
    public final static byte EM_RETURN_TIMEOUT = 2;
    /**
     * 21 is 0x15, the same byte as the NAK flag in the ACK/NAK packet; recvNack returns it when
     * the peer rejects a packet. It also equals EM_DEV_RecvRkmsCrtError, so a result of 0x15 alone
     * does not say which condition it stands for.
     */
    public final static byte EM_RETURN_NAK = 21;
    /**
     * recvPack reports an LRC mismatch as EM_RETURN_ERROR, not as EM_RETURN_LRCERROR.
     */
    public final static byte EM_RETURN_NODATA = 3;
    public final static byte EM_RETURN_LRCERROR = 4;
    /**
     * -117 has the bit pattern 0x8B, the same as EM_DEV_ErrorParam; sendPack returns it for a null
     * buffer, and sendMessage for a null buffer or a length of 0. Integer.toHexString prints it as
     * ffffff8b unless the value is masked with 0xFF first.
     */
    public final static byte EM_RETURN_ERRPARAM = -117;
    public final static byte EM_RETURN_OPEN_BLUETOOTH_FAIL = 5;
    
    /* UBUS成功*/
    public final static byte EM_SUCCESS = 0;
    /* UBUS指令不支持*/
	public final static byte EM_DEV_CmdNotSupport = 0x02;
	/* 数据字段为空*/
	public final static byte EM_RKMS_DGLenIsZero = 0x43;

    //DEV错误码沟通
    /* 生成随机数错误*/
    public final static byte EM_DEV_ErrorGeneratNonce = 0x04;
    /* 验签失败*/
    public final static byte EM_DEV_VerifySignError = 0x05;
    /* 计算HASH错误*/
    public final static byte EM_DEV_CalHashError = 0x07;
    /* 生成签名错误*/
	public final static byte EM_DEV_GenerateSignErr = 0x0A;
	/* 获取RKMS公钥错误*/
	public final static byte EM_DEV_GetRkmsPubKeyErr = 0x0B;
    /* 获取IP地址与端口错误*/
	public final static byte EM_DEV_GetIPAndPortError = 0x0C;
    /* 获取设备证书错误*/
	public final static byte EM_DEV_GetDevCrtError = 0x12;
    /* 接收RKMS证书错误*/
	public final static byte EM_DEV_RecvRkmsCrtError = 0x15;
    /* 验证RKMS证书错误*/
	public final static byte EM_DEV_VerRkmsCrtError = 0x16;
    /* 密钥名字错误*/
	public final static byte EM_DEV_WrongKeyName = 0x1A;
	/* 生成SK错误*/
	public final static byte EM_DEV_GetSkError = 0x20;
	/* 生成TK错误*/
	public final static byte EM_DEV_GetTkError = 0x21;
	/* 接收RKMS返回错误 */
	public final static byte EM_DEV_RecvRkmsRetErr = 0x22;
	/* 发送TR31时，没有收到返回值，不确定是否成功 */
	public final static byte EM_DEV_CompleteInjectErr  = 0x23;
	/* 接收通讯包错误 */
	public final static byte EM_DEV_RecvMsgErr = 0x24;
	/* 参数错误 */
	public final static byte EM_DEV_ErrorParam = (byte) 0x8B;
    //RKMS错误码
    /* 加密证书为空*/
    public final static byte EM_RKMS_EncCertIsNone = 0x30;
    /* 签名证书为空*/
    public final static byte EM_RKMS_SignCertIsNone = 0x31;
    /* 随机数为空*/
    public final static byte EM_RKMS_RandomNumIsNone = 0x32;
    /* 密钥数量为空*/
    public final static byte EM_RKMS_KeyNumIsNone = 0x33;
    /* TR34Blob 为空*/
    public final static byte EM_RKMS_TR34BlobIsNone = 0x34;
    /* TR31Block 为空*/
    public final static byte EM_RKMS_TR31BlockIsNone = 0x35;
    /* 填充方式为空*/
    public final static byte EM_RKMS_PadMethodIsNone = 0x36;
    /* 签名为空*/
    public final static byte EM_RKMS_SignedDataIsNone = 0x37;
    /* AN 为空*/
    public final static byte EM_RKMS_ANIsNone = 0x38;
    /* BB 为空*/
    public final static byte EM_RKMS_BBIsNone = 0x39;
    /** 初始化套接字错误*/
    public final static byte EM_RKMS_InitSocketErr = 0x41;
    /** 创建套接字错误*/
    public final static byte EM_RKMS_CreateSocketErr = 0x40;
    /** 设置套接字属性错误*/
    public final static byte EM_RKMS_SetSocketTimeoutErr = 0x44;
    /** 发送PEDI命令失败*/
    public final static byte EM_RKMS_SendPEDIErr = 0x45;
    /** RKMS发送数据超时*/
    public final static byte EM_RKMS_RecvDataTimeOut = 0x46;
    /** 接收包中没有找到指令标识错误*/
    public final static byte EM_RKMS_NotGetCmdTag = 0x47;
    /** 发送PEDK命令失败*/
    public final static byte EM_RKMS_SendPEDKErr = 0x48;
    /** 收到的PEDK中AN值在限定时间内没有发现*/
    public final static byte EM_RKMS_GetANVauleIsN = 0x49;
    /** 发送PEDV命令失败*/
    public final static byte EM_RKMS_SendPEDVErr = 0x4A;

    //RKMS response error code
    /// start 需要与RKMS 错误代码表匹配.
    public final static byte EM_RKMS_FiledOutOfRange = 0x50;
    /**
     * The response codes continue from 0x50 with one value per condition and no gaps up to 0x6F,
     * so each byte maps back to a single name; a new code needs a value not yet taken.
     */
    public final static byte EM_RKMS_InvalidChar = 0x51;
    public final static byte EM_RKMS_ValueOutOfRange = 0x52;
    public final static byte EM_RKMS_TokenMissing = 0x53;
    public final static byte EM_RKMS_MFKMissing = 0x54;
    public final static byte EM_RKMS_HardwareFail = 0x55;
    public final static byte EM_RKMS_InvalidMsgFormat = 0x56;
    public final static byte EM_RKMS_InvalidMsgLen = 0x57;
    public final static byte EM_RKMS_CommunicationErr = 0x58;
    public final static byte EM_RKMS_FunNotSupport = 0x59;
    public final static byte EM_RKMS_InvalidToken = 0x5A;
    public final static byte EM_RKMS_InvalidKeyBlock = 0x5B;
    public final static byte EM_RKMS_FunNotFound = 0x5C;
    public final static byte EM_RKMS_InvalidPubKeyData = 0x5D;
    public final static byte EM_RKMS_InvalidPriKeyData = 0x5E;
    public final static byte EM_RKMS_InvalidCertData = 0x5F;
    public final static byte EM_RKMS_InvalidCertRequest = 0x60;
    public final static byte EM_RKMS_NoCertsInPKCS7 = 0x61;
    public final static byte EM_RKMS_NoNamesMatchSpecName = 0x62;
    public final static byte EM_RKMS_IncorrectKeyType = 0x63;
    public final static byte EM_RKMS_InvalidDevice = 0x64;
    public final static byte EM_RKMS_DevNotIdentified = 0x65;
    public final static byte EM_RKMS_RegKeyNotInRegSlot = 0x66;
    public final static byte EM_RKMS_CannotLoadKey = 0x67; //Unable to load key to the key slot
    public final static byte EM_RKMS_CertsAlgoMismatch = 0x68; //Algorithms of the device certificates mismatch.
    public final static byte EM_RKMS_DGNotSupportAlgo = 0x69; //Data group field does not support requested algorithm
    public final static byte EM_RKMS_HashAlgoMissing = 0x6A; //Hash algorithm is missing in IDI.
    public final static byte EM_RKMS_GenerateNonceErr = 0x6B; //Unable to generate Nonce.
    public final static byte EM_RKMS_VerNotSupported = 0x6C;
    public final static byte EM_RKMS_CertsTreeIsNotChain = 0x6D;
    public final static byte EM_RKMS_ValidateDevNameErr = 0x6E;
    public final static byte EM_RKMS_NoSupCmdInProtoVer = 0x6F; //No supported command in protocol version.

    /**
     * 0x70 to 0x74 carry on the same RKMS response block directly after 0x6F.
     */
    public final static byte EM_RKMS_MissDevEncCert = 0x70;
    public final static byte EM_RKMS_CreateKBSErr = 0x71;
    public final static byte EM_RKMS_InternalErr = 0x72;
    public final static byte EM_RKMS_ProccessSKErr = 0x73;
	/* 设备已被锁住*/
	public final static byte EM_RKMS_DevIsLocked = 0x74;
	

    //start General error code 
    /* TLV对象的长度错误*/
    public final static byte EM_General_TLVLenghthErr = (byte) 0x80;
    /* TLV对象中的TAG没有找到或不识别*/
	public final static byte EM_General_TLVTagErr = (byte) 0x81;
    /* 设备不支持RF功能*/
	public final static byte EM_General_NotHaveRF = (byte) 0x82;
    /* 数据从二进制数转换为字符串错误*/
	public final static byte EM_General_Bin2HexErr = (byte) 0x83;
	/* 数据从字符串转换为二进制数错误*/
	public final static byte EM_General_Hex2BinErr = (byte) 0x82;
}
