// Stand-in for the file-browser library's Constants: that library is not served by any registry
// reachable here, so FileChooser and this enum stand in for it.
package com.aditya.filebrowser;

public class Constants {
    public enum SELECTION_MODES {
        SINGLE_SELECTION, MULTIPLE_SELECTION
    }
}
