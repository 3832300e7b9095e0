package com.dramerio.genericthemelibrary.steps;

import com.dramerio.genericthemelibrary.detection.DefaultStatusChecker;
import com.dramerio.genericthemelibrary.detection.InstallStatusChecker;

/**
 * DetectorFactory creates instances of
 * a InstallStatusChecker.
 */
public class DetectorFactory {

    /**
     * Create an instance of the InstallStatusChecker
     *
     * @return new instance of the InstallStatusChecker
     */
    public static InstallStatusChecker create() {
        // Makes a new instance on each call; selectTheme asks for one every time it runs.
        return new DefaultStatusChecker();
    }

}
