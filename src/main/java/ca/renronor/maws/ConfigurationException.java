/*
 * Application exception for configuration problems; every constructor passes its severity, message
 * and optional cause unchanged to ApplicationException.
 */
package ca.renronor.maws;

import xmc.exception.ApplicationException;

public class ConfigurationException extends ApplicationException {

    public ConfigurationException(int severity, String msg) {
        super(severity, msg);
    }
    
    public ConfigurationException(String msg) {
        super(msg);
    }
    
    public ConfigurationException(int severity, String msg, Throwable cause) {
        super(severity, msg, cause);
    }

    public ConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
