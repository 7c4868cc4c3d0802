/*
 * Writes a list of sensor rows into a new Excel workbook at dir/filename using the jxl library. It
 * writes one header row of eight column titles, then one row per list entry, with every value
 * stored as a text label. It returns true only when both write and close succeed. Any exception is
 * swallowed: the workbook is closed if it was opened, and false is returned.
 */
package com.melrotro.android.vibyte.util;

import com.melrotro.android.vibyte.model.SensorRow;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelExporter {

    public static boolean exportToExcel(String dir, String filename, String sheetName, List<SensorRow> dataList){
        boolean result = false;
        WritableWorkbook book = null;
        try {
            File dirFile = new File(dir, filename);
            if (!dirFile.exists()) {
                // Parent directories are created first so that createNewFile has a directory to
                // create the file in; an existing file is not deleted here but is replaced by the
                // new workbook.
                dirFile.getParentFile().mkdirs();
                dirFile.createNewFile();
            }
            book = Workbook.createWorkbook(dirFile);
            WritableSheet sheet = book.createSheet(sheetName, 0);
            sheet.addCell(new Label(0, 0,"acc1"));
            sheet.addCell(new Label(1, 0,"acc2"));
            sheet.addCell(new Label(2, 0,"acc3"));
            sheet.addCell(new Label(3, 0,"gyro1"));
            sheet.addCell(new Label(4, 0,"gyro2"));
            sheet.addCell(new Label(5, 0,"gyro3"));
            sheet.addCell(new Label(6, 0,"agX"));
            sheet.addCell(new Label(7, 0,"agY"));
            // Data rows start at row i+1 because row 0 holds the headers, and columns 0 to 7
            // follow the header order.
            for(int i = 0; i<dataList.size(); i++){
                sheet.addCell(new Label(0, i+1, dataList.get(i).axisX));
                sheet.addCell(new Label(1, i+1, dataList.get(i).axisY));
                sheet.addCell(new Label(2, i+1, dataList.get(i).axisZ));
                sheet.addCell(new Label(3, i+1, dataList.get(i).magX));
                sheet.addCell(new Label(4, i+1, dataList.get(i).magY));
                sheet.addCell(new Label(5, i+1, dataList.get(i).magZ));
                sheet.addCell(new Label(6, i+1, dataList.get(i).pitch));
                sheet.addCell(new Label(7, i+1, dataList.get(i).roll));
            }
            // Nothing reaches the file until write is called, and close must come after it to
            // finish the file; result becomes true only when both finish.
            book.write();
            book.close();
            result = true;
        }catch (Exception e){
            if (book != null) {
                try {
                    book.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

}
