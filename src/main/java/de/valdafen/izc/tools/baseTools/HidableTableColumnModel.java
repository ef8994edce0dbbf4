package de.valdafen.izc.tools.baseTools;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column model that takes over the columns of another model and can hide and show them. Hidden
 * columns keep their model index, so the table model is read as before.
 */
public class HidableTableColumnModel extends DefaultTableColumnModel {

    private final ArrayList<TableColumn> allColumns = new ArrayList<>();

    public HidableTableColumnModel(TableColumnModel wrapped) {
        for (int i = 0; i < wrapped.getColumnCount(); i++) {
            TableColumn column = wrapped.getColumn(i);
            allColumns.add(column);
            addColumn(column);
        }
    }

    /**
     * column counts all columns, hidden ones included, in their original order.
     */
    public void setColumnVisible(int column, boolean visible) {
        TableColumn c = allColumns.get(column);
        boolean shown = tableColumns.contains(c);
        if (!visible && shown) {
            removeColumn(c);
        }
        if (visible && !shown) {
            addColumn(c);
            // back to its place among the columns shown
            int position = 0;
            for (int i = 0; i < column; i++) {
                if (tableColumns.contains(allColumns.get(i))) {
                    position++;
                }
            }
            moveColumn(getColumnCount() - 1, position);
        }
    }
}
