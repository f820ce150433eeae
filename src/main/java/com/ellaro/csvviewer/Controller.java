package com.ellaro.csvviewer;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class Controller {
    private Record record;
    /**
     * This is the list the view hands to its TableView, so every add here shows up as a table row.
     */
    private final ObservableList<Record> dataList = FXCollections.observableArrayList();
    private BufferedReader br;
    /**
     * Zero-based index of the line being read; it decides whether a line is within the requested
     * range.
     */
    private int currentLineNo = 0;
    /**
     * A value of 0 means no columns have been built yet for the current read.
     */
    private int colomnCount = 0;
    private int lineCount = 0;
    private String line = "";

    public ObservableList<Record> getDataList() {
        return dataList;
    }

    public void readCSV(TableView tableView, String filePath, String delimiter, int start, int end) {
        this.currentLineNo = 0;
        this.colomnCount   = 0;
        this.lineCount     = 0;

        try {
            this.br = new BufferedReader(new FileReader(filePath));

            // currentLineNo is checked first, so no line past end is read. Lines start..end are
            // added; lines before start only set the columns.
            while (this.currentLineNo <= end && (this.line = br.readLine()) != null) {
                // The backslash makes the delimiter a literal character in the regex, so "|"
                // splits on a pipe rather than acting as alternation. String.split drops trailing
                // empty fields, so "a,b,," gives two values.
                String[] values = line.split("\\" + delimiter);
                manageColomn(tableView, values);

                if (this.currentLineNo >= start) {
                    this.record = new Record(values);
                    this.dataList.add(this.record);
                }
                this.currentLineNo++;
            }

            this.br.close();

        } catch (FileNotFoundException ex) {
            // On a read error the loop stops, and the rows added up to that point stay in the
            // list.
            Logger.getLogger(CSVView.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CSVView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Columns are created from the first line only; wider lines get no extra columns
    void manageColomn(TableView tableView, String[] values) {
        if (this.colomnCount == 0) {
            this.colomnCount = values.length;

            for (int i = 0; i < values.length; i++) {
                // PropertyValueFactory finds each cell's value by looking up the property named
                // f0, f1 and so on, on the row's Record.
                TableColumn column = new TableColumn("f" + i);
                column.setCellValueFactory(new PropertyValueFactory("f" + i));
                tableView.getColumns().add(column);
            }

        } else if (values.length > this.colomnCount) {
                return;
        }
    }
}
