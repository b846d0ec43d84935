package app.device;

/*Whether a reader command succeeded*/
public enum ResponseCode {
    Success, Error
}
