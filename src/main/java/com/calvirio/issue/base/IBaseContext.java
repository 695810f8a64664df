package com.calvirio.issue.base;

/**
 * Provides the file paths used for content storage.
 */
public interface IBaseContext {
    
    /**
     * Returns the external file path.
     */
    public String getExternalPath();

    /**
     * Returns the internal 
     * file path.
     */
    public String getInternalPath();

    
    /**
     * Returns the storage path
     */
    public String getStoragePath();
}
