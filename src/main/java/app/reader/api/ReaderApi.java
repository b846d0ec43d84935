package app.reader.api;

import app.callback2.CardReaderListener;
import app.device.Language;
import app.device.ResponseKey;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import app.terminal.config.KeyBlock;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.List;
import java.util.Set;

/**
 * Commands that take a CardReaderListener report their status through it. setAmountDolFields,
 * setOnlineDolFields and setResponseDolFields take no listener, so nothing is reported back for
 * them. Each set*DolFields method sets the fields used by a later command. The matching
 * configure*Dol method saves a DOL and reports status through its handler. activateReader is the
 * only method that returns a status value directly, and it returns it as a boxed Boolean.
 */
public interface ReaderApi {
	
//	Public key management
//	Clears all public keys from the reader's memory.
//	@param handler Contains the status of the clear public keys command.
	void clearPublicKeys(CardReaderListener handler);

//	This operation will activate a reader.
//	Activate Reader
//	@param config The Device object that contains the configuration settings to be used.
//	@return The status of the activation command.
	Boolean activateReader(Device config);
	
//	Submit Public Key
//	Save a public key to the reader's memory.
//	@param key The public key to be saved.
//	@param handler Contains the status of the submit public key command.
	void submitPublicKey(KeyBlock key, CardReaderListener handler);
	
//	Gets the reader's capabilities; the cmdHandler passed in will have the capabilities list.
//	Read Capabilities
//	@param handler Contains the reader's capabilities and the status of the read capabilities command.
	void readCapabilities(CardReaderListener handler);
	
//	UserInterface
//	Sets up the reader's user interface.
//	@param timeoutInSec Duration to wait until aborting a transaction if no activity from customer to reader.
//	@param language Language to use for messages.
//	@param option1 Prompt option.
//	@param option2 Option flags.
//	@param handler Contains the status of the configure user interface command.
	void configureUserInterface(Integer timeoutInSec, Language language, Byte option1, Byte option2, CardReaderListener handler);

//	Sets the DOL fields for the authorize amount command.
//	@param dolFields DOL fields to set.
	void setAmountDolFields(List<ResponseKey> dolFields);
	
//	AmountDol
//	Sets up amount Dol.
//	@param dolFields DOL fields to be included when saving the amount DOL.
//	@param handler Contains the status of the configure amount DOL command.
	void configureAmountDol(List<ResponseKey> dolFields, CardReaderListener handler);
	
//	OnlineDol
//	Sets up online Dol.
//	@param dolFields DOL fields to be included when saving the online DOL.
//	@param handler Contains the status of the configure online DOL command.
	void configureOnlineDol(List<ResponseKey> dolFields, CardReaderListener handler);
	
//	Sets the DOL fields for the authorize online command.
//	@param dolFields DOL fields to set.
	void setOnlineDolFields(List<ResponseKey> dolFields);
	
//	ResponseDol
//	Sets up response Dol.
//	@param dolFields DOL fields to be included when saving the response DOL.
//	@param handler Contains the status of the configure response DOL command.
	void configureResponseDol(List<ResponseKey> dolFields, CardReaderListener handler);

//	Sets the DOL fields for the complete transaction command.
//	@param dolFields DOL fields to set.
	void setResponseDolFields(List<ResponseKey> dolFields);
	
//	Aids
//	Submits a list of EMV Applications to the reader.
//	@param aidsList A list of EMV applications to be saved on the reader.
//	@param handler Contains the status of the submit aids command.
	void submitAids(Set<ApplicationIdentifier> aidsList, CardReaderListener handler);
	
//	Clears all EMV Applications from the reader's memory.
//	@param handler Contains the status of the clear aids command.
	void clearAidsList(CardReaderListener handler);
	
//	Get the current security state of the reader. May be 'unknown'.
	SecurityState getState();
	
//	Returns the registered receiver
	DeviceSession getReceiverHolder();
}
