/*
 * Size-based roll trigger for logback that fires once the active file's length reaches the
 * configured maximum and logs every check at debug level.
 */
package mobi.mellaria.hmp.utils;

import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.File;

public class LogSizeBasedTriggeringPolicy<E> extends SizeBasedTriggeringPolicy<E> {

	@Override
	public boolean isTriggeringEvent(File activeFile, E event) {
		
		// Uses >=, so a file exactly at the limit rolls: with "2MB" that is 2,097,152 bytes in
		// logback's 1024-based units.
		boolean bool = activeFile.length() >= FileSize.valueOf(getMaxFileSize()).getSize();
		Logs.debug("LogSizeBasedTriggeringPolicy bool: " + bool 
				+ ", activeFile.length: " + activeFile.length() 
				+ ", getMaxFileSize()).getSize(): " + FileSize.valueOf(getMaxFileSize()).getSize());
		
		return bool;
	}

}
