/*
 * A JavaFX window that opens a delimited text file and shows a chosen range of its lines in a
 * table. The Open button gets a file from the SelectFile helper and passes the spinners' line
 * range to Controller.readCSV on the FX thread. Controller builds the columns and fills the list
 * that the table displays, because both hold the same ObservableList. A background Task then
 * counts all lines of the file and posts the total to a label through Platform.runLater.
 * Double-clicking or pressing Ctrl+C copies the selected cells to the system clipboard and appends
 * them to the text area.
 */
package com.ellaro.csvviewer;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class CSVView extends Application {
    private Controller controller = new Controller();
    private SelectFile selectFile = new SelectFile();
    private Spinner<Integer> startLineSpinner  = new Spinner<>();
    private Spinner<Integer> endLineSpinner  = new Spinner<>();


    /**
     * The value chosen here is the field separator passed to Controller.readCSV; it is read when
     * Open is pressed, so changing it affects only the next file opened.
     */
    ChoiceBox<String> delimiterChoiceBox = new ChoiceBox<>();

    private final TableView<Record> tableView = new TableView<>();
    private AnchorPane root = new AnchorPane();
    private TextField fileOpenedTextField = new TextField();
    private TextArea textArea = new TextArea();
    private Separator separatorH = new Separator();
        private Separator separatorH2 = new Separator();
        private Separator separatorH3 = new Separator();
    private VBox menuVBox = new VBox();
    private VBox vBox = new VBox();
    private HBox menuHBox = new HBox();
        private Label startLbl = new Label("Start Line:");
        private Label endLbl = new Label("End Line:");
        private Label lineCountLbl = new Label("Line Count:");
        private Label lineCountInsertLbl = new Label();
        private Button openBttn = new Button("Open");
        private Button clearInfoAreaBttn = new Button("Clear");

    // ChoiceBox list and Spinner value factories
    private ObservableList<String> delimiterList = FXCollections.observableArrayList(",", ";", " ", "|", ":");
    /**
     * Line numbers are zero-based, so the default start of 0 is the first line of the file.
     */
    private SpinnerValueFactory<Integer> startLineValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 4000000, 0);
    /**
     * Lines start through end are read, so the end default of 45 gives at most 46 rows.
     */
    private SpinnerValueFactory<Integer> endLineValueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 4000000, 45);

    /**
     * The most recent line-counting task, kept so that opening another file can cancel it.
     */
    private Task countTask;
    /**
     * These three fields hold the range and file from the last successful Open.
     */
    int start;
    int end;
    File selectedFile;

    @Override
    public void start(Stage stage) {
        // The minimum widths make the separators act as fixed spacing between groups in the menu
        // row.
        separatorH.setMinWidth(20.0d);
        separatorH2.setMinWidth(20.0d);
        separatorH3.setMinWidth(20.0d);

        delimiterChoiceBox.setItems(delimiterList);
        delimiterChoiceBox.setValue(",");

        startLineSpinner.setValueFactory(startLineValueFactory);
        endLineSpinner.setValueFactory(endLineValueFactory);
        startLineSpinner.setEditable(true);
        endLineSpinner.setEditable(true);

        // The table and the controller share one list, so the records readCSV adds appear in the
        // table without any further call.
        tableView.setItems(controller.getDataList());
        // Cell selection with multiple mode makes getSelectedCells return single cells rather than
        // whole rows, which is what the copy routine walks.
        tableView.getSelectionModel().setCellSelectionEnabled(true);
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        AnchorPane.setTopAnchor(menuHBox, 0d);
        AnchorPane.setLeftAnchor(menuHBox, 0d);
        AnchorPane.setRightAnchor(menuHBox, 5d);

        // The table fills the area between the 50-pixel menu strip and the 200-pixel info area
        // anchored to the bottom.
        AnchorPane.setTopAnchor(tableView, 50d);
        AnchorPane.setLeftAnchor(tableView, 0d);
        AnchorPane.setRightAnchor(tableView, 0d);
        AnchorPane.setBottomAnchor(tableView, 200d);

        AnchorPane.setLeftAnchor(vBox, 0d);
        AnchorPane.setRightAnchor(vBox, 0d);
        AnchorPane.setBottomAnchor(vBox, 0d);

        AnchorPane.setTopAnchor(delimiterChoiceBox, 0d);
        AnchorPane.setRightAnchor(delimiterChoiceBox, 0d);


        menuHBox.getChildren().addAll(
                openBttn, separatorH,
                startLbl, startLineSpinner, separatorH2,
                endLbl, endLineSpinner, separatorH3,
                lineCountLbl, lineCountInsertLbl
        );

        vBox.getChildren().addAll(
                clearInfoAreaBttn, textArea
        );

        menuVBox.getChildren().addAll(menuHBox, fileOpenedTextField);
        root.getChildren().addAll(menuVBox, delimiterChoiceBox, tableView, vBox);

        stage.setTitle("CSV Viewer");
        stage.setScene(new Scene(root, 800, 600));
        stage.show();

        setClickEevents();
    }

    public void setClickEevents() {
        openBttn.setOnAction((event) -> {
            String title       = "Open CSV File";
            String delimiter   = delimiterChoiceBox.getValue();
            String[] extention = {"CSV Files", "*.csv", "*.CSV", "*.txt", "*.TXT"};
            // The helper's result is read back through getSelectedFile, and a null result means
            // nothing is opened.
            selectFile.selecteFile(title, extention);
            selectedFile = selectFile.getSelectedFile();


            if (selectedFile != null) {
                fileOpenedTextField.setText(selectedFile + "");
                start = startLineSpinner.getValue();
                end   = endLineSpinner.getValue();

                lineCountInsertLbl.setText("");
                // Clearing the table's items also empties the controller's data list, because it
                // is the same list; readCSV itself never clears it.
                tableView.getItems().clear();
                // Columns are removed so that readCSV creates a new set matching the new file's
                // first line.
                tableView.getColumns().clear();

                // Reading runs on the FX thread and returns only once lines start through end are
                // loaded, so the table is filled before the count starts.
                controller.readCSV(tableView, selectedFile + "", delimiter, start, end);

                lineCountInsertLbl.setTextFill(Color.web("#0076a3"));
                lineCountInsertLbl.setText("Calculating...");

                // Counting lines means reading the whole file, so it runs off the FX thread. The
                // label may only be changed through Platform.runLater. A count still running for
                // the file opened before is cancelled, so it cannot overwrite the label.
                if (countTask != null) {
                    countTask.cancel();
                }
                // The call to isCancelled inside the runLater block refers to this task, so only
                // the latest count can update the label.
                Task task = new Task<Void>() {
                    @Override public Void call() {
                        int count = 0;
                        try (LineNumberReader lnr = new LineNumberReader(new FileReader(selectedFile))) {
                            // Skipping to the end makes the reader count every line, the last one
                            // too when it has no line terminator. For example, "a\nb" and "a\nb\n"
                            // both give 2, an empty file 0. On any error the label shows 0 too.
                            lnr.skip(Long.MAX_VALUE);
                            count = lnr.getLineNumber();
                        } catch(Throwable t) {
                            System.out.println(t + "");
                        }

                        final int finalCount = count;

                        Platform.runLater(new Runnable() {
                            @Override public void run() {
                                if (!isCancelled()) {
                                    lineCountInsertLbl.setTextFill(Color.web("#48A300"));
                                    lineCountInsertLbl.setText(finalCount + "");
                                }
                            }
                        });
                        return null;
                    }
                };
                countTask = task;
                new Thread(task).start();
            }
        });

        clearInfoAreaBttn.setOnAction((event) -> {
            textArea.clear();
        });

        // should copy cell value in textarea
        tableView.setOnMouseClicked((event) -> {
            // The consumed check and consume stop one double-click from copying twice.
            if (event.getClickCount() == 2 && !event.isConsumed()) {
                event.consume();
                setToClipBoardAndInfoArea();
            }
        });

        tableView.setOnKeyPressed((event) -> {
            // Ctrl+C runs the same copy as a double-click, replacing the table's own key handling
            // for that shortcut.
            if (event.getCode() == KeyCode.C && event.isControlDown()) {
                setToClipBoardAndInfoArea();
            }
        });
    }

    private void setToClipBoardAndInfoArea() {
        StringBuilder clipBuffer = new StringBuilder();
        ObservableList<TablePosition> positionList = tableView.getSelectionModel().getSelectedCells();
        // The -1 value marks that no cell has been written yet, so the first cell gets no
        // separator before it.
        int prevRow = -1;

        for (TablePosition<?, ?> position : positionList) {
            int row         = position.getRow();
            int column      = position.getColumn();
            // The column index selects among the table's top-level columns, which readCSV creates
            // in the order f0, f1 and so on.
            TableColumn col = tableView.getColumns().get(column);
            Object cell     = col.getCellData(row);

            // An empty cell still keeps its tab position, so the pasted columns stay aligned.
            if (cell == null) {
                cell = "";
            }

            // Cells are joined in selection order: a tab between cells of the same row, and a
            // newline when the row changes. For example, cells (0,0)=a, (0,1)=b and (1,0)=c give
            // "a\tb\nc".
            if (prevRow == row) {
                clipBuffer.append('\t');
            } else if (prevRow != -1) {
                clipBuffer.append('\n');
            }

            clipBuffer.append(cell.toString());
            prevRow = row;
        }
        ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putString(clipBuffer.toString());

        Clipboard.getSystemClipboard().setContent(clipboardContent);
        // The extra newline keeps each copy on its own lines in the info area.
        textArea.appendText(clipBuffer.toString() + "\n");
    }

    public static void main(String[] args) {
        // launch creates a CSVView instance and calls start on the FX application thread.
        launch(args);
    }
}
