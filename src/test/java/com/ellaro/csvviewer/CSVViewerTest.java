/*
 * Tests the CSV reading and the viewer window on a live JavaFX toolkit. Each reading test writes
 * text to a temporary file, passes it to Controller.readCSV with a table bound to the controller's
 * data list, and checks the rows and columns that result. The window tests build a CSVView on the
 * FX application thread through onFx, which blocks the test thread until the work ends and
 * rethrows its failures there. The toolkit is started once before any test, since Stage creation
 * and runLater need it running.
 */
package com.ellaro.csvviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

public class CSVViewerTest {

    @BeforeClass
    public static void startToolkit() {
        // Platform.startup throws if the toolkit is already running, so it must stay in a
        // once-per-class hook. The empty runnable means nothing extra runs at start.
        Platform.startup(() -> { });
    }

    // Reads text written to a temporary file, the way the Open button hands it to readCSV
    private static TableView<Record> read(String text, String delimiter, int start, int end) throws Exception {
        File file = File.createTempFile("csv", ".csv");
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        Controller controller = new Controller();
        // The table shares the controller's list, so rows that readCSV adds show up as the table's
        // items.
        TableView<Record> tableView = new TableView<>(controller.getDataList());
        controller.readCSV(tableView, file.getPath(), delimiter, start, end);
        return tableView;
    }

    private static Object cell(TableView<Record> tableView, int row, int column) {
        // getCellData goes through the column's cell value factory, so it returns what the Record
        // getter returns, including null for a missing field.
        return tableView.getColumns().get(column).getCellData(row);
    }

    @Test
    public void readsLinesIntoRowsWithColumnsOfTheFirstLine() throws Exception {
        // The header "h0,h1,h2" sets three columns and is also read as row 0. "1,2" leaves column
        // 2 null, "x,y,z,w" loses its fourth field because there is no fourth column, and "p,q,"
        // is expected to give null for its trailing empty field.
        TableView<Record> tableView = read("h0,h1,h2\n1,2\nx,y,z,w\np,q,\n", ",", 0, 45);
        assertEquals(4, tableView.getItems().size());
        assertEquals(3, tableView.getColumns().size());
        assertEquals("f2", tableView.getColumns().get(2).getText());
        assertEquals("h0", cell(tableView, 0, 0));
        assertEquals("2", cell(tableView, 1, 1));
        assertNull(cell(tableView, 1, 2));
        assertEquals("z", cell(tableView, 2, 2));
        assertNull(cell(tableView, 3, 2));

        TableView<Record> startToEnd = read("h0,h1,h2\na\nb,c\nd\ne\n", ",", 1, 2);
        assertEquals(2, startToEnd.getItems().size());
        assertEquals(3, startToEnd.getColumns().size());
        assertEquals("a", cell(startToEnd, 0, 0));
        assertEquals("c", cell(startToEnd, 1, 1));

        Controller controller = new Controller();
        TableView<Record> missing = new TableView<>(controller.getDataList());
        // A path that cannot be opened must leave the table empty and must not throw out of
        // readCSV.
        controller.readCSV(missing, "no-such-file.csv", ",", 0, 45);
        assertEquals(0, missing.getItems().size());
        assertEquals(0, missing.getColumns().size());
    }

    @Test
    public void splitsOnTheChosenDelimiterLiterally() throws Exception {
        // "|" is a regex metacharacter, so this checks it splits as a plain character. With a
        // space as the delimiter, "a|b" stays whole.
        TableView<Record> byBar = read("a|b c\n", "|", 0, 45);
        assertEquals("b c", cell(byBar, 0, 1));
        TableView<Record> bySpace = read("a|b c\n", " ", 0, 45);
        assertEquals("a|b", cell(bySpace, 0, 0));
        assertEquals("c", cell(bySpace, 0, 1));
    }

    private static <T> T onFx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // This must not be called from the FX thread itself: get would block the only thread that
        // can run the queued task.
        return result.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void copiesSelectedCellsAndClears() throws Exception {
        onFx(() -> {
            Stage stage = new Stage();
            new CSVView().start(stage);
            Parent root = stage.getScene().getRoot();
            TableView<Record> tableView = (TableView<Record>) root.lookup(".table-view");
            TextArea textArea = (TextArea) root.lookup(".text-area");
            for (String name : new String[] {"f0", "f1"}) {
                TableColumn<Record, String> column = new TableColumn<>(name);
                column.setCellValueFactory(new PropertyValueFactory<>(name));
                tableView.getColumns().add(column);
            }
            tableView.getItems().addAll(new Record(new String[] {"a", "b"}), new Record(new String[] {"c", "d"}));
            // This selects three cells, (0,f0), (0,f1) and (1,f0), so the rows are uneven: two
            // cells, then one.
            tableView.getSelectionModel().select(0, tableView.getColumns().get(0));
            tableView.getSelectionModel().select(0, tableView.getColumns().get(1));
            tableView.getSelectionModel().select(1, tableView.getColumns().get(0));

            // This is Ctrl+C. Cells in a row are joined by a tab and rows by a newline. The
            // clipboard gets no trailing newline, and the text area gets one appended.
            tableView.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.C, false, true, false, false));
            assertEquals("a\tb\nc", Clipboard.getSystemClipboard().getString());
            assertEquals("a\tb\nc\n", textArea.getText());

            // A double primary click (click count 2) appends the same selection to the text area
            // again.
            tableView.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, true, false, false, false, false, false, null));
            assertEquals("a\tb\nc\na\tb\nc\n", textArea.getText());

            // The Clear button is found by its label because the scene holds more than one button.
            root.lookupAll(".button").stream().map(node -> (Button) node)
                    .filter(button -> button.getText().equals("Clear")).findFirst().get().fire();
            assertEquals("", textArea.getText());
            stage.close();
            return null;
        });
    }

    private static Field field(String name) throws Exception {
        Field field = CSVView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensWithStartLineAndDelimiterAndCountsLines() throws Exception {
        File file = File.createTempFile("csv", ".csv");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "h0;h1\na;b\nc;d");
        CSVView view = new CSVView();
        // The file dialog is skipped: Open gets this file as if it had been chosen
        field("selectFile").set(view, new SelectFile() {
            @Override public void selecteFile(String title, String[] extention) { }
            @Override public File getSelectedFile() { return file; }
        });
        Label count = (Label) field("lineCountInsertLbl").get(view);
        TableView<Record> tableView = onFx(() -> {
            Stage stage = new Stage();
            view.start(stage);
            Parent root = stage.getScene().getRoot();
            ((Spinner<Integer>) root.lookup(".spinner")).getValueFactory().setValue(1);
            view.delimiterChoiceBox.setValue(";");
            ((Button) root.lookup(".button")).fire();
            return (TableView<Record>) root.lookup(".table-view");
        });
        // The count label reads "Calculating..." until the count arrives, so this polls up to 100
        // times at 50 ms, about five seconds, before checking.
        for (int i = 0; i < 100 && onFx(count::getText).equals("Calculating..."); i++) {
            Thread.sleep(50);
        }
        // "h0;h1\na;b\nc;d" has three lines and no trailing newline, so the count is 3. Start 1
        // keeps two rows, the first line gives two columns, and row 1, column 1 is "d".
        assertEquals("3", onFx(count::getText));
        assertEquals(2, tableView.getItems().size());
        assertEquals(2, tableView.getColumns().size());
        assertEquals("d", cell(tableView, 1, 1));
    }
}
