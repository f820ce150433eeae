package com.ellaro.csvviewer;

import java.io.File;
import java.util.Arrays;

import javafx.stage.FileChooser;

/**
 * Shows the open dialog and keeps the file chosen in it.
 */
public class SelectFile {
    private File selectedFile;

    // extention[0] is the filter's description, the rest are its patterns such as "*.csv"
    public void selecteFile(String title, String[] extention) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(extention[0],
                Arrays.copyOfRange(extention, 1, extention.length)));
        // null when the dialog was cancelled
        this.selectedFile = fileChooser.showOpenDialog(null);
    }

    public File getSelectedFile() {
        return selectedFile;
    }
}
