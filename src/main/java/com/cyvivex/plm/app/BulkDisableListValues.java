/*
 * Marks Agile list values obsolete from the Excel workbooks in one folder. main opens an Agile
 * session with the AgileAP settings of Config.ini and reads the folder path. It hands each file,
 * with the admin instance, to disableListValues. That method walks every visible sheet, finds
 * column groups by their header markers and maps each group to an admin list by name. It then sets
 * obsolete each value whose cell is filled grey. Messages from all files are gathered into one
 * list, which is logged after the timing summary, and the session is closed last.
 */
package com.cyvivex.plm.app;

import static com.cyvivex.plm.constants.AConstants.INI_PARA_DEFAULT_AGILEAP;

import com.agile.api.IAdmin;
import com.agile.api.IAdminList;
import com.agile.api.IAgileList;
import com.agile.api.IAgileSession;
import com.agile.api.IListLibrary;
import com.cyvivex.plm.util.AUtil;
import com.cyvivex.plm.util.PoiUtil;
import com.cyvivex.plm.utilobj.Ini;
import com.cyvivex.plm.utilobj.LogIt;
import com.cyvivex.plm.utilobj.Timer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/***
 * 大量disable List values
 * 依所給的EXCEL欄位格式做處理，非通用
 *
 */
public class BulkDisableListValues {

    public BulkDisableListValues() {
    }

    /**
     * Runs one pass over the configured folder; every exception is printed rather than rethrown,
     * so a failed session or folder still reaches the close step below.
     */
    public static void main(String[] args) {

        IAgileSession session = null;
        LogIt log = new LogIt("BulkDisableListValues");
        Ini ini = new Ini("Config.ini");
        Timer timer = new Timer();
        timer.click();

        try {

            log.setLogFile("BulkDisableListValues.log");
            log.log("Create IAgileSession");

            session = AUtil.getAgileSession(ini, INI_PARA_DEFAULT_AGILEAP);
            log.log(1, session.getCurrentUser());

            IAdmin admin = session.getAdminInstance();

            // Section BulkDisableListValues, key file, names the folder; every entry in it is
            // offered to disableListValues, which skips names without ".xls".
            String excelFileFolderPath = ini.getValue("BulkDisableListValues", "file");
            log.log(1, excelFileFolderPath);

            File folder = new File(excelFileFolderPath);
            File[] files = folder.listFiles();
            List<String> errorMsgList = new ArrayList<String>();

            // listFiles returns null when the path is not a directory: the run ends with that
            // message. An exception from any file ends the loop, so the remaining files are not
            // processed.
            if(files==null) throw new Exception("找不到資料夾:" + excelFileFolderPath);
            if(files.length>0) {
                for(File f: files) {
                    errorMsgList.addAll(disableListValues(admin, f, log));
                }
            }

            log.log("End." + timer.getAllTimeMeterResults());
            // Messages are written only after all files are done, so the log ends with every
            // missing list name and every row failure from the whole run.
            log.log(errorMsgList.toArray());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closing sits in its own try after the main block so the session is released even when
        // processing threw; a failing close is only printed.
        try {
            if (session != null) {
                session.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /***
     * 取得指定Excel,進行List Values批次更新
     * @param admin
     * @param file
     * @param log
     * @throws Exception
     */
    public static List<String> disableListValues(IAdmin admin, File file, LogIt log) throws Exception{
        // The returned list holds one message per list name not found and per row that threw; it
        // stays empty for names without ".xls".
        List<String> errorMsgList = new ArrayList<String>();
        IListLibrary listLib = admin.getListLibrary();

        String fname = file.getName();
        log.log("■Get Excel sheet from " + fname);
        if (fname.lastIndexOf(".xls")<0) return errorMsgList; // not a workbook
        Workbook workbook = WorkbookFactory.create(file, null, true); // read-only, so close() leaves the file as it was

        // Holds the list of the group being processed; it is reassigned for each marked group and
        // is not reset between sheets.
        IAdminList mylist = null;

        // Go through every sheet of the workbook
        for (int si = 0 ; si < workbook.getNumberOfSheets() ; si++) {

            Sheet sheet = workbook.getSheetAt(si);
            log.log(1, "Sheet Name : " + sheet.getSheetName());

            //只作可視工作頁
            if (!workbook.isSheetHidden(si)){
                // groupX is the 0-based index of the candidate group column; scanning starts at
                // column B, with its three markers expected in the cells to its right on row 0.
                int groupX = 1;
                String listname = "";

                String mainColumnName = "";
                String currentOAName = "";
                // Drops the first three characters and everything from the last ".xls", then
                // removes spaces. For example, "AB_Resistor Chip.xlsx" gives "ResistorChip". Names
                // without ".xls" were skipped above.
                String subclassName = fname.substring(3, fname.lastIndexOf(".xls"));subclassName = subclassName.replaceAll(" ", "");
                String sapMappingCode = "";

                boolean dataend = false;
                /***
                 * 利用外層迴圈,依序讀取group區塊
                 * 規則是groupX欄之後的第1,2,3欄為group區塊標記，每個group佔四欄，總是累推
                 */
                while (!dataend && (sheet.getRow(0)!=null)) {
                    String meta1 = PoiUtil.getCellValueToString(sheet.getRow(0).getCell(groupX+1));
                    String meta2 = PoiUtil.getCellValueToString(sheet.getRow(0).getCell(groupX+2));
                    String meta3 = PoiUtil.getCellValueToString(sheet.getRow(0).getCell(groupX+3));
                    String meta = meta1+meta2+meta3;
                    // Three empty header cells after groupX end the scan for this sheet, so a
                    // blank gap of three columns hides any later group.
                    if (meta.length()==0){
                        break;
                    }
                    // A group needs all three markers, each matched as a substring of its own
                    // cell; if any is missing the scan moves right by one column, not four, so
                    // groups not on a four-column step are still found.
                    if(meta1.indexOf("代碼")!=-1
                            && meta2.indexOf("簡碼")!=-1
                            && meta3.indexOf("組合")!=-1) {
                        // The group column supplies the naming parts: row index 0 the main column
                        // name, row index 1 the current name and row index 3 the mapping code.
                        mainColumnName = PoiUtil.getCellValueToString(sheet.getRow(0).getCell(groupX));
                        currentOAName = PoiUtil.getCellValueToString(sheet.getRow(1).getCell(groupX));
                        sapMappingCode = PoiUtil.getCellValueToString(sheet.getRow(3).getCell(groupX));
                        // For main column "Size", current name "Size-old" and mapping code "S01",
                        // the current name starts with the main name, so the list is
                        // "AD_Parts_ResistorChip_Size (S01)"; with current name "Dim" it is
                        // "AD_Parts_ResistorChip_Size (Dim)".
                        listname = "AD_Parts_" + subclassName + "_" + mainColumnName + " ("
                                + ( currentOAName.startsWith(mainColumnName)? sapMappingCode :currentOAName  )
                                + ")";

                        mylist = listLib.getAdminList(listname);
                        // An unknown list is reported and its whole four-column group is skipped,
                        // which keeps the scan aligned with the next group.
                        if(mylist==null){
                            errorMsgList.add("找不到list:" + listname);
                            groupX = groupX+4;
                            continue;
                        } else {
                            log.log(2, "List:[" + listname + "]");
                        }

                        String listValue = "";

                        /***
                         * 針對list更新設計
                         * 1.從第6列起讀取同一Column欄位的值
                         * 2.欄位無資料則略過該列
                         * 3.cell's style fill foreground color為55者，將對應的list value設為obsolete
                         */
                        for(int y=5 ; y<=sheet.getLastRowNum() ; y++) {

                            // Data rows start at index 5, the sixth row; each row runs in its own
                            // try, so one failing value is recorded and the rest of the column
                            // still runs.
                            try {
                                //讀取欄位
                                Row row = sheet.getRow(y);
                                if (row != null) {

                                    Cell cell = row.getCell(groupX);
                                    listValue = PoiUtil.getCellValueToString(cell);

                                    // Rows that are missing and cells that are blank after
                                    // trimming are skipped.
                                    if (listValue.trim().length()!=0){
                                        // Only cells filled with the indexed colour
                                        // GREY_40_PERCENT are disabled; any other fill only logs
                                        // the value.
                                        if(cell.getCellStyle().getFillForegroundColor()==IndexedColors.GREY_40_PERCENT.getIndex()) {
                                            // The values are fetched afresh for each grey cell and
                                            // matched by exact string against the untrimmed cell
                                            // text, so surrounding spaces in the cell prevent a
                                            // match.
                                            IAgileList listValues = mylist.getValues();
                                            boolean found = false;
                                            Object matchedValue = null;
                                            for (Object aListValue : listValues.getChildNodes()){
                                                if (listValue.equals(((IAgileList) aListValue).getValue() + "")){
                                                    matchedValue=aListValue;
                                                    found = true;
                                                    // Only the first child with an equal value is
                                                    // disabled.
                                                    break;
                                                }
                                            }
                                            if (found) {
                                                ((IAgileList)matchedValue).setObsolete(true);
                                                // setValues writes the changed tree back, one save
                                                // per disabled value.
                                                mylist.setValues(listValues);
                                                log.log(3, "□" + listValue + "\t" + "do disable");
                                            } else {
                                                // A value that is not found is only logged; it is
                                                // not added to the returned messages.
                                                log.log(3, "■" + listValue + "\t" + "not found");
                                            }
                                        } else {
                                            log.log(3,  "  " + listValue + "ccccccdcdndcddfkghhgkhcdbrnjrjjgbjegjtuktvnj" );
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The exception message is recorded without the row or sheet it
                                // came from.
                                errorMsgList.add("錯誤訊息：" + e.getMessage());
                            }
                        }
                        // After a marked group the scan jumps past its four columns.
                        groupX += 4;
                        continue;
                    }
                    groupX++;
                }
                log.log(1, "");
            } else {
                // Hidden sheets are skipped whole, markers included.
                log.log(2, "==>隱藏狀態，略過");
            }
        }
        // The workbook is closed only after every sheet has been read.
        workbook.close();
        return errorMsgList;
    }
}
