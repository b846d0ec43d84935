package com.valnetia.roamreaderunifiedapi;

import com.landicorp.uns.unsUtil;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import app.terminal.config.ReaderVersionInfo;
import app.terminal.config.ReaderInfo;
import app.reader.swiper.SwiperReader;
import device.MobyDevice;
import device.Rp350xDevice;
import device.Rp450cDevice;
import device.Rp750xDevice;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * entry point into the API
 *
 */
@SuppressWarnings("unused")
public final class RoamReaderUnifiedAPI
{
  /**
   * The default is true. This is a single static field for the whole process. The setter stores
   * whatever it gets, null included, and the getter returns that value unchanged.
   */
  private static Boolean postResponseOnUiThreadEnabled = true;
  public static Boolean postResponseOnUIThread(){ return postResponseOnUiThreadEnabled;}
  public static void setPostResponseOnUIThread(Boolean postResponseOnUIThread){ postResponseOnUiThreadEnabled = postResponseOnUIThread;};
  /**
   * the private constructor, we don't want anyone instantiating this class
   */
  private RoamReaderUnifiedAPI(){}
  /**
   * Returns a list of supported devices.
   * @return the list.
   */
  private static List<DeviceType> supportedDevices;
  /**
   * The list is filled once, when the class loads. The order of these adds is the order
   * getSupportedDevices reports.
   */
  static
  {
    supportedDevices = new ArrayList<DeviceType>();
    supportedDevices.add(DeviceType.G4x);
    supportedDevices.add(DeviceType.MOBY3000);
    supportedDevices.add(DeviceType.RP350x);
    supportedDevices.add(DeviceType.RP450c);
    supportedDevices.add(DeviceType.RP750x);
  }
  /**
   * This returns the shared list itself, not a copy. A caller that adds or removes entries changes
   * what every later caller sees.
   */
  public static List<DeviceType> getSupportedDevices()
  {
    return supportedDevices;
  }
  /**
   * Method to get the specific device manager.
   * @param deviceType the type of device to create a manager for.
   * @return the device manager (or a null pointer if the device type is not supported).
   */
  public static DeviceManager getDeviceManager(DeviceType deviceType)
  {
    // The version is logged on every call, including calls that return null.
    LogUtils.write(RoamReaderUnifiedAPI.class.getSimpleName(), "API version::" + BuildConfig.VERSION_NAME);
    // A null type, or any type without a case below, gives null, so callers must check the result.
    DeviceManager deviceManager = null;
    if(null == deviceType)
    {
      deviceManager = null;
    }
    else
    {
      switch(deviceType)
      {
        case G4x:
        {
          deviceManager = (DeviceManager) SwiperReader.getInstance();
          break;
        }
        case RP350x:
        {
          deviceManager = (DeviceManager) Rp350xDevice.getInstance();
          break;
        }
        case RP450c:
        {
          deviceManager = (DeviceManager) Rp450cDevice.getInstance();
          break;
        }
        case RP750x:
        {
          deviceManager = (DeviceManager) Rp750xDevice.getInstance();
          break;
        }
        case MOBY3000:
        {
          deviceManager = (DeviceManager) MobyDevice.getInstance();
          break;
        }
        default:
        {
          break;
        }
      }
    }
    return deviceManager;
  }
  /**
   * Method to get a stateful device manager that will detect when a device is connected and switch accordingly.
   * @param deviceTypesThatCanBeDetected the device types to watch for.
   * @return the device manager that will enable automatic device detection.
   */
  public static DeviceManager getDeviceManager(List<DeviceType> deviceTypesThatCanBeDetected)
  {
    DeviceManager deviceManager = null;
    // A null or empty list gives null. Otherwise each call builds a new AutoDetectDeviceManager
    // instead of reusing an earlier one.
    if((null != deviceTypesThatCanBeDetected) && (deviceTypesThatCanBeDetected.size() != 0))
      deviceManager = new AutoDetectDeviceManager(deviceTypesThatCanBeDetected);
    return deviceManager;
  }
  /**
   * Method to allow the device to enable logging of internal API debug statements
   * @param enableLogging flag indicating if logging is enabled (true) or disabled (false)
   */
  public static void enableDebugLogging(Boolean enableLogging)
  {
     LogUtils.enableLogging(enableLogging);
  }
  /**
   * Returns the library versions number.
   * Follow the format MM.mm.DD.ssss where:
   * * MM – Major Version
   * * mm – Minor Version
   * * DD – Fix (unless it’s GA then it is version increase)
   * * ssss – build number
   * @return the library version number.
   */
  public static String getApiVersion() { return BuildConfig.VERSION_NAME; };
  /**
   * Returns a list of files in a firmware update UNS file, and their versions numbers.
   * @param unsFilePath the UNS file to parse
   * @return list of files in a firmware update UNS file, and their versions numbers (or an empty list if their are no files in the UNS file or it could not be read/parsed).
   */
  public static List<ReaderVersionInfo> getUnsFileVersionInfo(String unsFilePath)
  {
    List<ReaderVersionInfo> unsFileInfoList = null;
    unsUtil unsUtil = new unsUtil();
    int numberOfFilesInUNS = unsUtil.unsUtil_GetSubFileCount(unsFilePath);
    // A negative count is treated as zero, so the method returns an empty list rather than null.
    if(numberOfFilesInUNS < 0)
      numberOfFilesInUNS = 0;
    unsFileInfoList = new ArrayList<ReaderVersionInfo>(numberOfFilesInUNS);
    for(int i = 0; i < numberOfFilesInUNS; i++)
    {
      ReaderVersionInfo fileVersionInfo = ReaderVersionInfo.parse(unsUtil.unsUtil_GetSubFileVersionInfo(unsFilePath, i));
      // Entries that ReaderVersionInfo.parse cannot build are skipped, so the list can be
      // shorter than the count. For example, 3 sub-files with one that fails to build give 2
      // entries.
      if(null != fileVersionInfo)
        unsFileInfoList.add(fileVersionInfo);
    }
    return unsFileInfoList;
  }
  /**
   * Runs through a list of file version info objects (from a firmware update UNS file) and checks if an update is required.
   * @param unsInfoList the list
   * @param readerInfoList the list we obtained from the reader (containing a list of active files and their versions by module).
   * @return true if at least one file in the UNS files is newer than the latest reader version or the files associated module does not exist on the reader or false otherwise.
   */
  public static boolean isUpdateRequired(List<ReaderVersionInfo> unsInfoList, ReaderInfo readerInfoList)
  {
    boolean updateRequired = false;
    // The loop stops at the first UNS file whose module the reader lacks or whose version is
    // newer. An empty list gives false. A null unsInfoList throws NullPointerException here.
    // readerInfoList is only used when the list has entries.
    for(ReaderVersionInfo unsFileVersionInfo : unsInfoList)
    {
      ReaderVersionInfo readerFileVersionInfo = readerInfoList.getFileVersionInfoFor(unsFileVersionInfo);
      if(null == readerFileVersionInfo)
      {
        updateRequired = true;
        break;
      }
      else if(unsFileVersionInfo.isNewerThan(readerFileVersionInfo))
      {
        updateRequired = true;
        break;
      }
    }
    return updateRequired;
  }
  /**
   * Processes an UNS file and list of files on a device, to see if a firmware update is needed.
   * @param unsFilePath the fully qualified path (local Android path) to an UNS file
   * @param readerInfoList the list of files and versions by module, read from a reader.
   * @return true if at least one file in the UNS file is newer than the latest reader version or the files associated module does not exist on the reader or false otherwise.
   */
  public static boolean isUpdateRequired(String unsFilePath, ReaderInfo readerInfoList)
  {
    boolean isUpdateRequired = false;
    // An unreadable or empty UNS file yields an empty list, so the result is then false.
    List<ReaderVersionInfo> unsInfoList = getUnsFileVersionInfo(unsFilePath);
    isUpdateRequired = isUpdateRequired(unsInfoList, readerInfoList);
    return isUpdateRequired;
  }
}
