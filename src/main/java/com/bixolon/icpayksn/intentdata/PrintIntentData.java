/*
 * Holds the settings, payment values and print layout that arrive as one flat JSON object whose
 * values are themselves JSON text, and turns the print parts into printer command strings.
 * parseIntentData reads the known "Contents.*" sections in a fixed order. It parses each section
 * string into its own JSONObject, copies the "Attributes.*" values into fields, and pushes some
 * choices straight into the static MainActivity.printer and MainActivity.paymentType objects. The
 * numbered "Contents.printText(n)" and "Contents.printBarcode(n)" entries become a command list
 * through buildPrintItems and the reused printBuffer, while buildFormattedText turns one numbered
 * text series into a single styled string. Other code reads the results through the getters,
 * records progress through notifyStatus, and calls clearAll and clearPrintFields to reset stored
 * values between uses.
 */
package com.bixolon.icpayksn.intentdata;

import android.annotation.SuppressLint;

import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.logging.Logger;
import com.fenvilia.printer.PrinterCommand;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable state with no synchronization. parseIntentData also changes static state on
 * MainActivity, so parsing into one instance affects more than that instance.
 */
public class PrintIntentData {
    /**
     * Tag passed to every Logger call in this class.
     */
    private String logTag = "IntentDataManager";
    /**
     * Raw text of the Contents.mode section. Unlike the other section-text fields it is replaced,
     * not appended to, and clearAll does not reset it.
     */
    String modeJson = "";
    /**
     * False by default. parseIntentData sets it to false whenever a mode section is present, and
     * to true only when Attributes.test is exactly "true".
     */
    boolean testMode = false;
    /**
     * Set to true at the very start of parseIntentData, before any parsing, so it stays true even
     * when a JSONException stops the parse part way.
     */
    boolean dataLoaded = false;
    /**
     * Changed only through setResultFlag and read only through isResultFlag; nothing in this class
     * sets it from the JSON.
     */
    boolean resultFlag = false;
    /**
     * Set only through setCardReadEnabled; parseIntentData never touches it.
     */
    boolean cardReadEnabled = false;
    /**
     * Kept as text. It stays "0" until a config section supplies Attribute.printTiemout, and
     * clearAll leaves it unchanged.
     */
    String printTimeout = "0";
    /**
     * "YES"/"NO" style option copied as received from Attributes.checkBattery; nothing here checks
     * the spelling or case.
     */
    String batteryCheck = "NO";
    /**
     * Copied as received from Attributes.useErrorPopup; it keeps its value across clearAll.
     */
    String errorPopup = "YES";
    /**
     * Accumulating section text. parseIntentData appends the config section to it with += and
     * parses the combined string; clearAll empties it again.
     */
    String configJson = "";
    String printerMacAddress = "";
    String infoJson = "";
    /**
     * "NO" until the Info section supplies a value. Only the exact text "YES" triggers the
     * card-button and transactionType changes in parseIntentData.
     */
    String displayCardString = "NO";
    String cardNumber = "";
    String paymentCreditJson = "";
    String terminalId = "";
    String businessNumber = "";
    /**
     * "YES" by default and again after clearAll. Values parsed from any section are upper-cased
     * before being stored.
     */
    String digitalSign = "YES";
    String amount = "";
    String vat = "";
    String instrumentPlan = "";
    String additionalField = "";
    String paymentCreditCancelJson = "";
    String extraField = "";
    String approvalNo = "";
    /**
     * Filled from the Info section or the paymentCreditCancel section. Only the Info section path
     * also changes transactionType.
     */
    String vantr = "";
    String dateOfPayment = "";
    /**
     * Filled only from Attributes.amount of the paymentCreditCancel section, so a credit cancel
     * does not overwrite amount.
     */
    String amountCancel = "";
    /**
     * Filled only from Attributes.instrummentPlan of the paymentCreditCancel section; the credit
     * section writes instrumentPlan instead.
     */
    String instrumentPlanCancel = "";
    String isEditAble = "";
    String isEditAbleOnlyInstrumentPlan = "";
    String paymentCashJson = "";
    String paymentCashCancelJson = "";
    String identityInfo = "";
    String isBusiness = "";
    String cancelReason = "";
    String otherContents = "";
    String issuerCode = "";
    String cardType = "";
    String cardNameText = "";
    String resultContentsJson = "";
    String printTextContents = "";
    String printBarcodeContents = "";
    String actionbarBackgroundPath = "";
    String headerText = "";
    String printSpacerS = "";
    String printSpacerT = "";
    String printSpacerU = "";
    String printSpacerV = "";
    String printSpacerW = "";
    /**
     * Holds the styled string that buildFormattedText builds from the
     * Contents.BellowCardInfoText(n) series.
     */
    String printLine1 = "";
    /**
     * Changed only through setPrintLine2; parseIntentData does not set it.
     */
    String printLine2 = "";
    String printTopLogoJson = "";
    String printTopLogoContents = "";
    String printTopLogoAlignment = "";
    String printBottomLogoJson = "";
    String printBottomLogoContents = "";
    String printBottomLogoAlignment = "";
    /**
     * Accumulating doInclude section text; clearAll empties it.
     */
    String doIncludeJson = "";
    String doPrintSign = "";
    String doPrintCardInfo = "";
    String doPrintIfPaymentFail = "";
    String doPrintTwoCopies = "";
    String doPrintTwoCopiesWithRepeatSign = "";
    /**
     * Delay between copies, kept as the received text with no numeric check.
     */
    String delayTimesForNextCopies = "";
    /**
     * All three device error texts start as "DeviceError". They change only through their setters,
     * and clearAll does not reset them.
     */
    String deviceError1 = "DeviceError";
    String deviceError2 = "DeviceError";
    String deviceError3 = "DeviceError";
    String deviceErrorCode = "";
    String statusMessage = "";
    String extraContents = "";
    /**
     * Written by notifyStatus, read by getNotifyStatus and emptied by clearPrintFields.
     */
    String status = "";
    String lastPrintStatus = "";
    String printOptions = "";
    String resultForUti = "";
    String resultForPackageName = "";
    /**
     * "NO" until the config section supplies Attribute.cardReaderAutoStart; clearAll leaves it
     * unchanged.
     */
    String cardReaderAutoStart = "NO";
    String telegramNumber = "";
    String businessInfo = "";
    /**
     * True only after a config section supplies a positive Attribute.cardReadTimeout, or after the
     * setter is called directly.
     */
    boolean cardReadTimeoutFlag = false;
    int cardReadTimeout = 0; // in seconds
    /**
     * Reused by every buildPrintItems call, which clears it before adding new commands.
     */
    PrintCommandList printBuffer = new PrintCommandList();
    /**
     * Null until parseIntentData reaches its setPrintItems step. It stays null if a JSONException
     * stops the parse earlier, so callers of getPrintItems must allow for null.
     */
    ArrayList<PrintCommandList.PrintCommand> printItems = null;
    String useAgent = "";
    /**
     * Service charge, supply amount and tax exemption are kept as text, default to "0", and are
     * set back to "0" by clearAll.
     */
    String serviceCharge = "0";
    String supplyAmount = "0";
    String taxExemption = "0";
    /**
     * "NO" until Attributes.lastErrorCheck is supplied; clearAll does not reset it.
     */
    String lastErrorCheck = "NO";
    /**
     * Becomes true when the resultContents section has Attributes.sendReport exactly "YES";
     * parsing never sets it back to false.
     */
    boolean reportSent = false;
    /**
     * Becomes true when the Info section has Attribute.Info.requestPaymentResult exactly "YES";
     * parsing never sets it back to false.
     */
    boolean reportDone = false;

    public void setDataLoaded(boolean dataLoaded){
        this.dataLoaded = dataLoaded;
    }

    public boolean isDataLoaded(){
        return this.dataLoaded;
    }

    /**
     * Returns the last dateOfPayment written. The Info, paymentCredit, paymentCreditCancel and
     * paymentCashCancel sections can each set it, and a later section overwrites an earlier one.
     */
    public String getDateOfPayment(){
        return dateOfPayment;
    }

    public void setIsEditAbleOnlyInstrumentPlan(String Contents){
        isEditAbleOnlyInstrumentPlan = Contents;
    }

    /**
     * Returns the credit-cancel amount, which only the paymentCreditCancel section fills.
     */
    public String getAmountCancel(){
        return amountCancel;
    }

    /**
     * Issuer code, card type and card name text are never read from the intent JSON. They change
     * only through their setters and clearAll.
     */
    public void setIssuerCode(String Contents){
        issuerCode = Contents;
    }

    /**
     * Returns the instalment plan from the credit cancel section; it is empty unless that section
     * supplied Attributes.instrummentPlan.
     */
    public String getInstrumentPlanCancel(){
        return instrumentPlanCancel;
    }

    public void setCardType(String Contents){
        cardType = Contents;
    }

    /**
     * Returns the value set by the paymentCash or paymentCashCancel section, whichever ran last.
     */
    public String getIdentityInfo(){
        return identityInfo;
    }

    public void setCardNameText(String Contents){
        cardNameText = Contents;
    }

    /**
     * Returns the value set by the paymentCash or paymentCashCancel section; the credit sections
     * never set it.
     */
    public String getIsBusiness(){
        return isBusiness;
    }

    /**
     * parseIntentData calls this with Attributes.resultForUTI from the resultContents section.
     * clearAll does not reset this value.
     */
    public void setResultForUti(String value){
        resultForUti = value;
    }

    /**
     * Any of the four payment sections can set this, and the last one present in parse order wins.
     */
    public String getIsEditAble(){
        return isEditAble;
    }

    /**
     * Filled from the resultContents key "Attributes.resultForPakageName", spelled as the code
     * reads it.
     */
    public void setResultForPackageName(String value){
        resultForPackageName = value;
    }

    /**
     * Returns the value that only the paymentCredit and paymentCreditCancel sections fill;
     * clearAll resets it to empty.
     */
    public String getIsEditAbleOnlyInstrumentPlan(){
        return isEditAbleOnlyInstrumentPlan;
    }

    /**
     * parseIntentData passes the value of the config key Attributes.pathOfactionbarBackground here
     * after already assigning the same field.
     */
    public void setActionbarBackgroundPath(String Contents){
        actionbarBackgroundPath = Contents;
    }

    public String getIssuerCode(){
        return issuerCode;
    }

    /**
     * Header text is not read from the intent JSON; it changes only through this setter and
     * clearAll.
     */
    public void setHeaderText(String Contents){
        headerText = Contents;
    }

    public String getCardType(){
        return cardType;
    }

    /**
     * parseIntentData passes the result of buildFormattedText for Contents.BellowCardInfoText,
     * which is empty when no numbered item exists.
     */
    public void setPrintLine1(String Contents){
        printLine1 = Contents;
    }

    public String getCardNameText(){
        return cardNameText;
    }

    public void setPrintLine2(String Contents){
        printLine2 = Contents;
    }

    public String getResultForUti(){
        return resultForUti;
    }

    /**
     * The five spacer values S to W are not parsed from the JSON. They change only through their
     * setters and clearAll.
     */
    public void setPrintSpacerS(String Contents){
        printSpacerS = Contents;
    }

    public String getResultForPackageName(){
        return resultForPackageName;
    }

    public void setPrintSpacerT(String Contents){
        printSpacerT = Contents;
    }

    public String getActionbarBackgroundPath(){
        return actionbarBackgroundPath;
    }

    public void setPrintSpacerU(String Contents){
        printSpacerU = Contents;
    }

    public void setPrintSpacerV(String Contents){
        printSpacerV = Contents;
    }

    public boolean isResultFlag(){
        return resultFlag;
    }

    public String getHeaderText(){
        return headerText;
    }

    public void setPrintSpacerW(String Contents){
        printSpacerW = Contents;
    }

    /**
     * Returns the list stored by setPrintItems, which is null before parseIntentData reaches that
     * step.
     */
    public ArrayList<PrintCommandList.PrintCommand> getPrintItems(){
        return printItems;
    }

    /**
     * parseIntentData appends to the printTopLogoJson field directly, so this setter replaces the
     * accumulated text rather than adding to it.
     */
    public void setPrintTopLogoJson(String Contents){
        printTopLogoJson = Contents;
    }

    public String getPrintLine1(){
        return printLine1;
    }

    public void setPrintTopLogoContents(String Contents){
        printTopLogoContents = Contents;
    }

    public String getPrintLine2(){
        return printLine2;
    }

    /**
     * The alignment is stored as the received text. Unlike text items, no printer code is chosen
     * here, so whatever reads it must interpret the value.
     */
    public void setPrintTopLogoAlignment(String Contents){
        printTopLogoAlignment = Contents;
    }

    public String getPrintSpacerS(){
        return printSpacerS;
    }

    public void setPrintBottomLogoJson(String Contents){
        printBottomLogoJson = Contents;
    }

    public String getPrintSpacerT(){
        return printSpacerT;
    }

    public void setPrintBottomLogoContents(String Contents){
        printBottomLogoContents = Contents;
    }

    public String getPrintSpacerU(){
        return printSpacerU;
    }

    public void setPrintBottomLogoAlignment(String Contents){
        printBottomLogoAlignment = Contents;
    }

    public String getPrintSpacerV(){
        return printSpacerV;
    }

    public void setDoPrintSign(String Contents){
        doPrintSign = Contents;
    }

    public String getPrintSpacerW(){
        return printSpacerW;
    }

    public void setDoPrintCardInfo(String Contents){
        doPrintCardInfo = Contents;
    }

    public String getPrintTopLogoJson(){
        return printTopLogoJson;
    }

    public void setDoPrintIfPaymentFail(String Contents){
        doPrintIfPaymentFail = Contents;
    }

    public String getPrintTopLogoContents(){
        return printTopLogoContents;
    }

    public void setDoPrintTwoCopies(String Contents){
        doPrintTwoCopies = Contents;
    }

    public String getPrintTopLogoAlignment(){
        return printTopLogoAlignment;
    }

    public void setDoPrintTwoCopiesWithRepeatSign(String Contents){
        doPrintTwoCopiesWithRepeatSign = Contents;
    }

    // Builds printer text from the numbered items key(1), key(2), ... until one is missing.
    public String buildFormattedText(JSONObject json, String key) throws JSONException {
        // Every item's codes and contents are appended to this one string with nothing placed
        // between items, not even a line break. Any line ends must therefore come from the
        // contents text.
        String strText = "";
        // Parsing Attributes.
        boolean isJsonObject = true;
        // The first key is the given key plus "(1)", for example "Contents.BellowCardInfoText(1)".
        // The key for each later pass is built at the end of the loop body.
        String strJsonItem = key + "(" + 1 + ")";
        
        Logger.debug(logTag, "strJsonItem :" + strJsonItem );
        
        // Each pass tests the key built on the previous pass and stops at the first missing or
        // JSON-null entry. With items (1), (2) and (4), only the first two are used. If key(1) is
        // absent the method returns the empty string.
        for ( int j = 1; isJsonObject == true; j++) {
            String itemText = "";
            if (! json.isNull(strJsonItem)) {
                // The numbered value must itself be JSON object text. A string that does not parse
                // makes new JSONObject throw JSONException, which leaves this method and reaches
                // the caller.
                itemText = json.getString(strJsonItem);
                JSONObject item = new JSONObject(itemText);

                // Style codes go before the contents in a fixed order: bold, underline, alignment,
                // font size. Every code starts with PrinterCommand.ESC_PIPE.
                if(! item.isNull("Attributes.isBold")) { // bold
                    String attribute = item.getString("Attributes.isBold");
                    // The comparison is exact, so only "YES" turns bold on. "yes", "NO" or any
                    // other text sends the off code !bC.
                    if (attribute.equals("YES"))
                        strText +=  PrinterCommand.ESC_PIPE + "bC";
                    else
                        strText +=  PrinterCommand.ESC_PIPE + "!bC";
                }

                if(! item.isNull("Attributes.isUnderline")) { // underline
                    String attribute = item.getString("Attributes.isUnderline");
                    // Same exact-match rule as bold: only "YES" gives uC, and every other value
                    // gives !uC.
                    if (attribute.equals("YES"))
                        strText += PrinterCommand.ESC_PIPE + "uC";
                    else
                        strText += PrinterCommand.ESC_PIPE + "!uC";
                }

                if(! item.isNull("Attributes.alignment")) { // alignment
                    String attribute = item.getString("Attributes.alignment");
                    // Only "right" and "center" are recognised. Any other value, such as "left" or
                    // "Center", yields the left code lA.
                    if (attribute.equals("right"))
                        strText += PrinterCommand.ESC_PIPE + "rA";
                    else if (attribute.equals("center"))
                        strText += PrinterCommand.ESC_PIPE + "cA";
                    else
                        strText += PrinterCommand.ESC_PIPE + "lA";

                }

                if(! item.isNull("Attributes.fontSize")) { // font size
                    // The size text is copied as is into both the horizontal and vertical codes.
                    // For "2" the output is ESC_PIPE+"2hC"+ESC_PIPE+"2vC". The value is
                    // not checked, so it must already be in the form the printer expects.
                    String s = item.getString("Attributes.fontSize");
                    strText += PrinterCommand.ESC_PIPE + s + "hC" + PrinterCommand.ESC_PIPE + s + "vC";
                }

                if(! item.isNull("Attributes.contents")) { // contents
                    // The contents text goes after all style codes of the same item, so the codes
                    // apply to the text that follows them.
                    String contents = item.getString("Attributes.contents");
                    strText += contents;
                    Logger.debug(logTag," PrintContents(contents) = " + contents);
                }

                if(! item.isNull("Attributes.delayPrint")) { // delay print
                    // The delay value is read as text and handled in one of two ways: "-1" cuts,
                    // and anything else is treated as a delay number.
                    String attribute = item.getString("Attributes.delayPrint");

                    // "-1" is a special value that writes PrinterCommand.CUT_PAPER in place of a delay byte.
                    if (attribute.equals("-1")) {
                        strText += PrinterCommand.CUT_PAPER;
                    } else {
                        // If parsing fails, the value stays 0, and the code still writes
                        // CUT_PAPER_AFTER followed by a zero byte; the parse error is only logged.
                        int timeInMSec = 0;

                        try {
                            timeInMSec = Integer.parseInt(attribute);
                        } catch (NumberFormatException e) {
                            Logger.error(logTag,"makeTextContentsFormat : " + e.toString());
                        }

                        byte[] delay = new byte[1];
                        // The cast keeps only the low 8 bits, so 200 becomes the byte -56 and 256
                        // becomes 0. The byte is then made into a String with the platform default
                        // charset and appended.
                        delay[0] = (byte) timeInMSec;
                        String s = new String(delay);
                        strText += PrinterCommand.CUT_PAPER_AFTER + s;
                    }
                }

                // The flag stays true while numbered items keep appearing; only a missing entry
                // ends the loop.
                isJsonObject = true;
            } else {
                isJsonObject = false;
            }
            // The next key uses j + 1 because j still holds the number of the item just handled;
            // the for update then moves j up to match.
            strJsonItem = key + "(" + (j + 1) + ")";
        }
        return strText;
    }

    /**
     * Stored as seconds. parseIntentData calls this with 0 first and then with the parsed value
     * only when it is positive.
     */
    public void setCardReadTimeout(int cardReadTimeout) {
        this.cardReadTimeout = cardReadTimeout;
    }

    /**
     * Stored as given; nothing in this class reads it except getLastPrintStatus.
     */
    public void setLastPrintStatus(String lastPrintStatus){
        this.lastPrintStatus = lastPrintStatus;
    }

    /**
     * newStatus becomes the stored status. logColumn is passed as the first argument of the payment
     * log call. Nothing is logged while MainActivity.paymentLog is null, but the status is still
     * stored.
     */
    public void notifyStatus(String newStatus, String logColumn){
        status = newStatus;
        if(MainActivity.paymentLog!=null){
            MainActivity.paymentLog.updateColumn(logColumn, status);
        }
    }

    /**
     * Stores the list reference as passed; null is accepted and later returned by getPrintItems.
     */
    public void setPrintItems(ArrayList<PrintCommandList.PrintCommand> printItems){
        this.printItems = printItems;
    }

    /**
     * Reads the sections from json in a fixed order: mode, config, Info, the four payment
     * sections, resultContents, then the print items, BellowCardInfoText, the two logos and
     * doInclude. A JSONException at any point is logged and ends the parse, so earlier sections
     * keep their changes and later ones, including the print items, are skipped. Absent sections
     * leave their fields as they were, so values from an earlier call survive unless clearAll ran
     * in between.
     */
    @SuppressLint("DefaultLocale")
    public void parseIntentData(JSONObject json) {
        // Marked before the try block, so a parse that fails at the first section still reports
        // data as loaded.
        setDataLoaded(true);
        try {

            if (! json.isNull("Contents.mode")) { // mode
                Logger.debug(logTag,"***** Contents.mode *****");
                modeJson = json.getString("Contents.mode");
                JSONObject section = new JSONObject(modeJson);

                // The reset happens only when a mode section exists. Without one, testMode keeps
                // whatever an earlier call or setTestMode left.
                setTestMode(false);

                if(! section.isNull("Attributes.test")) { // test mode
                    String test = section.getString("Attributes.test");
                    Logger.debug(logTag,"  - test : " + test);

                    if (test.equals("true")) {
                        setTestMode(true);
                    }
                }
            }

            if (! json.isNull("Contents.config")) {
                Logger.debug(logTag,"***** Contents.config *****");
                // The section text is appended to configJson, and the whole combined string is
                // what gets parsed; clearAll empties the field between uses.
                configJson += json.getString("Contents.config");
                JSONObject section = new JSONObject(configJson);

                // The field is assigned and the setter then writes the same value again, so either
                // step alone would leave the same result.
                if(! section.isNull("Attributes.printerMacAddress")) { // printerMACAddress
                    printerMacAddress = section.getString("Attributes.printerMacAddress");

                    setPrinterMacAddress(printerMacAddress);
                    Logger.debug(logTag,"  - printerMacAddress : " + printerMacAddress);
                }

                if(! section.isNull("Attributes.pathOfactionbarBackground")) { // pathOfactionbarBackground
                    actionbarBackgroundPath = section.getString("Attributes.pathOfactionbarBackground");

                    setActionbarBackgroundPath(actionbarBackgroundPath);
                    Logger.debug(logTag,"  - pathOfactionbarBackground : " + actionbarBackgroundPath);
                }

                // This key and the four after it use the singular prefix "Attribute.", so JSON
                // that sends "Attributes.restrictionApp" is not read here. The value is handed to
                // MainActivity.printer.insertPackageName as received.
                if(! section.isNull("Attribute.restrictionApp")) { // use restrictionApp
                    String s = section.getString("Attribute.restrictionApp");

                    MainActivity.printer.insertPackageName(s);
                    Logger.debug(logTag,"  - restrictionApp : " + s);
                }
                
                // When both keys are present, insertPackageName runs before deletePackageName
                // because of this order.
                if(! section.isNull("Attribute.freeFromRestrictionApp")) { // use freeFromRestrictionApp
                    String s = section.getString("Attribute.freeFromRestrictionApp");

                    MainActivity.printer.deletePackageName(s);
                    Logger.debug(logTag,"  - freeFromRestrictionApp : " + s);
                }

                if(! section.isNull("Attribute.cardReaderAutoStart")) { // use cardReaderAutoStart

                    cardReaderAutoStart = section.getString("Attribute.cardReaderAutoStart");
                    setCardReaderAutoStart(cardReaderAutoStart);
                    Logger.debug(logTag,"  - cardReaderAutoStart : " + cardReaderAutoStart);
                }

                // The flag and timeout are reset first, so a present but unusable value turns the
                // timeout off. "30" gives flag true and 30, while "0", "-5" or "abc" leave false
                // and 0. The local catch logs the error and lets the rest of the config section
                // continue.
                if(! section.isNull("Attribute.cardReadTimeout")) { // cardReadTimeout
                    try {
                        setCardReadTimeoutFlag(false);
                        setCardReadTimeout(0);
                        int timeInSec = Integer.parseInt(section.getString("Attribute.cardReadTimeout"));

                        if (timeInSec > 0) {
                            setCardReadTimeoutFlag(true);
                            setCardReadTimeout(timeInSec);
                            Logger.debug(logTag,"  - cardReadTiemout : " + timeInSec);
                        }
                    } catch (Exception e) {
                        Logger.error(logTag,"CardReadTimeout : " + e);
                    }
                }

                // The key is read as "Attribute.printTiemout", exactly as written, and the value
                // is kept as text with no number check.
                if(! section.isNull("Attribute.printTiemout")) { // printTimeout
                    printTimeout = section.getString("Attribute.printTiemout");
                    setPrintTimeout(printTimeout);
                    Logger.debug(logTag,"  - printTiemout : " + printTimeout);
                }

                // From here the keys return to the "Attributes." prefix.
                if(! section.isNull("Attributes.checkBattery")) { // checkBattery
                    batteryCheck = section.getString("Attributes.checkBattery");
                    setBatteryCheck(batteryCheck);
                    Logger.debug(logTag,"  - checkBattery : " + batteryCheck);
                }
                
                if(! section.isNull("Attributes.useErrorPopup")) { // useErrorPopup
                    errorPopup = section.getString("Attributes.useErrorPopup");
                    setErrorPopup(errorPopup);
                    Logger.debug(logTag,"  - useErrorPopup : " + errorPopup);
                }
                
                if(! section.isNull("Attributes.lastErrorCheck")) { // lastErrorCheck
                    lastErrorCheck = section.getString("Attributes.lastErrorCheck");
                    setLastErrorCheck(lastErrorCheck);
                    Logger.debug(logTag,"  - lastErrorCheck : " + lastErrorCheck);
                }

            }

            if (! json.isNull("Contents.Info")) {
                Logger.debug(logTag,"***** Contents.Info *****");
                // Info text is appended to infoJson and the combined string is parsed, as with the
                // config section.
                infoJson += json.getString("Contents.Info");
                JSONObject section = new JSONObject(infoJson);

                if(! section.isNull("Attributes.terminalID")) { // terminalID
                    terminalId = section.getString("Attributes.terminalID");

                    setTerminalId(terminalId);
                    Logger.debug(logTag,"  - terminalID : " + terminalId);
                }

                if(! section.isNull("Attributes.businessNumber")) { // businessNumber
                    businessNumber = section.getString("Attributes.businessNumber");
                    setBusinessNumber(businessNumber);
                    Logger.debug(logTag,"  - businessNumber : " + businessNumber);
                }

                // The field first receives the raw text, and the setter then replaces it with the
                // upper-case form. For "yes" the stored value becomes "YES", and the log line
                // after it prints "YES" because it reads the field.
                if(! section.isNull("Attributes.digitalSign")) { // digitalSign
                    digitalSign = section.getString("Attributes.digitalSign");
                    setDigitalSign(digitalSign.toUpperCase());
                    Logger.debug(logTag,"  - digitalSign : "
                            + digitalSign);
                }

                // Any payment section processed later in this method overwrites businessInfo
                // again.
                if(! section.isNull("Attributes.businessInfo")) { 
                    businessInfo = section.getString("Attributes.businessInfo");
                    setBusinessInfo(businessInfo);
                    Logger.debug(logTag,"  - businessInfo : " + businessInfo);
                }

                // displayCardString is stored as received. Only the exact text "YES" sets printer
                // transactionType 4 and shows the card button in a disabled state.
                if(! section.isNull("Attribute.Info.displayCardString")) { 
                    displayCardString = section.getString("Attribute.Info.displayCardString");
                    if(displayCardString.equals("YES")){
                        // A payment section later in this method overwrites transactionType 4 with
                        // 0 to 3, and requestPaymentResult below can overwrite it with 5 or 6.
                        MainActivity.printer.transactionType = 4;
                        MainActivity.paymentType.setCardButtonVisible(true);
                        MainActivity.paymentType.setCardButtonEnabled(false);
                    }
                    Logger.debug(logTag,"  - displayCardString : " + displayCardString);
                }

                // Only the exact text "YES" reads the payment result values. In that case amount,
                // dateOfPayment, telegramNumber and vantr come from this Info section, not from a
                // payment section.
                if(! section.isNull("Attribute.Info.requestPaymentResult")) { 
                    String requestPaymentResult = section.getString("Attribute.Info.requestPaymentResult");
                    if(requestPaymentResult.equals("YES")){
                        if(! section.isNull("Attributes.amount")) { // amount
                            amount = section.getString("Attributes.amount");
                            setAmount(amount);
                        }
                        if(! section.isNull("Attributes.dateOfPayment")) {
                            // transactionType becomes 5 when a payment date is present and 6 when vantr
                            // is also present, because vantr is checked later. A payment section
                            // further on in this method overwrites either value.
                            MainActivity.printer.transactionType = 5;
                            dateOfPayment = section.getString("Attributes.dateOfPayment");
                            setDateOfPayment(dateOfPayment);
                        }
                        // A telegram number here can be overwritten by any payment section parsed
                        // later.
                        if(! section.isNull("Attributes.telegramNumber")) {
                            telegramNumber = section.getString("Attributes.telegramNumber");
                            setTelegramNumber(telegramNumber);
                        }
                        if(! section.isNull("Attributes.vantr")) { 
                            MainActivity.printer.transactionType = 6;
                            vantr = section.getString("Attributes.vantr");
                            setVantr(vantr);
                        }
                        // These log lines print the field values, which may still hold values from
                        // an earlier call when this Info section omits an attribute.
                        Logger.debug(logTag,"  - requestPaymentResult : " + requestPaymentResult);
                        Logger.debug(logTag,"   [amount] : " + amount);
                        Logger.debug(logTag,"   [dateOfPayment] : " + dateOfPayment);
                        Logger.debug(logTag,"   [telegramNumber] : " + telegramNumber);
                        Logger.debug(logTag,"   [vantr] : " + vantr);
                        // reportDone becomes true whenever requestPaymentResult is "YES", even if
                        // none of the four attributes above were present.
                        setReportDone(true);
                    }
                }
            }

            // The four payment sections set transactionType to 0, 1, 2 and 3 in that order. If several
            // are present, the last one decides transactionType and the shared fields, but every
            // present section still shows its own button in a disabled state.
            if (! json.isNull("Contents.paymentCredit")) { // paymentCredit
                Logger.debug(logTag,"***** Contents.paymentCredit *****");
                // transactionType and the credit button are changed before the section text is
                // parsed. Malformed section text therefore still leaves type 0 and a shown,
                // disabled button when the exception stops the parse.
                MainActivity.printer.transactionType = 0;
                MainActivity.paymentType.setCreditApprovalVisible(true);
                MainActivity.paymentType.setCreditApprovalEnabled(false);
                // Appended to paymentCreditJson and parsed as a whole, like the other section-text
                // fields.
                paymentCreditJson += json.getString("Contents.paymentCredit");
                JSONObject section = new JSONObject(paymentCreditJson);

                if(! section.isNull("Attributes.terminalID")) { // terminalID
                    terminalId = section.getString("Attributes.terminalID");
                    setTerminalId(terminalId);
                    Logger.debug(logTag,"  - terminalID : " + terminalId);
                }

                if(! section.isNull("Attributes.businessNumber")) { // businessNumber
                    businessNumber = section.getString("Attributes.businessNumber");
                    setBusinessNumber(businessNumber);
                    Logger.debug(logTag,"  - businessNumber : " + businessNumber);
                }

                if(! section.isNull("Attributes.digitalSign")) { // digitalSign
                    digitalSign = section.getString("Attributes.digitalSign");
                    setDigitalSign(digitalSign.toUpperCase());
                    Logger.debug(logTag,"  - digitalSign : " + digitalSign);
                }

                // The credit amount goes to amount; only the credit cancel section uses
                // amountCancel.
                if(! section.isNull("Attributes.amount")) { // amount
                    amount = section.getString("Attributes.amount");
                    setAmount(amount);
                    Logger.debug(logTag,"  - amount : " + amount);
                }

                // VAT, service charge, supply amount and tax exemption are stored as received
                // text, with no number check or arithmetic between them.
                if(! section.isNull("Attributes.VAT")) { // VAT
                    vat = section.getString("Attributes.VAT");
                    setVat(vat);
                    Logger.debug(logTag,"  - VAT : " + vat);
                }

				if(! section.isNull("Attributes.serviceCharge")) { 
					serviceCharge = section.getString("Attributes.serviceCharge");
					setServiceCharge(serviceCharge);
					Logger.debug(logTag,"  - ServiceCharge : " + serviceCharge);
				}
				
				if(! section.isNull("Attributes.supplyAmount")) { 
					supplyAmount = section.getString("Attributes.supplyAmount");
					setSupplyAmount(supplyAmount);
                    Logger.debug(logTag,"  - SupplyAmount : " + supplyAmount);
				}
				if(! section.isNull("Attributes.taxExemption")) { 
					taxExemption = section.getString("Attributes.taxExemption");
					setTaxExemption(taxExemption);
                    Logger.debug(logTag,"  - TaxExemption : " + taxExemption);
				}

                // The key is read as "Attributes.instrummentPlan", exactly as written, and the
                // credit section stores it in instrumentPlan.
                if(! section.isNull("Attributes.instrummentPlan")) {
                    instrumentPlan = section.getString("Attributes.instrummentPlan");
                    setInstrumentPlan(instrumentPlan);
                    Logger.debug(logTag,"  - instrummentPlan : " + instrumentPlan);
                }

                if(! section.isNull("Attributes.isEditAble")) {
                    isEditAble = section.getString("Attributes.isEditAble");
                    setIsEditAble(isEditAble);
                    Logger.debug(logTag,"  - isEditAble : " + isEditAble);
                }


                // The key again uses the "instrummentPlan" spelling; only the two credit sections
                // read it.
                if(! section.isNull("Attributes.isEditAbleOnlyInstrummentPlan")) {
                    isEditAbleOnlyInstrumentPlan = section.getString("Attributes.isEditAbleOnlyInstrummentPlan");
                    setIsEditAbleOnlyInstrumentPlan(isEditAbleOnlyInstrumentPlan);

                    Logger.debug(logTag,"  - isEditAbleOnlyInstrummentPlan : " + isEditAbleOnlyInstrumentPlan);
                }


                if(! section.isNull("Attributes.additionalField")) { // additionalField
                    additionalField = section.getString("Attributes.additionalField");
                    setAdditionalField(additionalField);
                    Logger.debug(logTag,"  - additionalField : " + additionalField);
                }

                
                // The card number is read only in the paymentCredit section; the other sections
                // never set it.
                if(! section.isNull("Attributes.cardNumber")) { // CardNumber
                    cardNumber = section.getString("Attributes.cardNumber");
                    setCardNumber(cardNumber);
                    Logger.debug(logTag,"  - cardNumber : " + cardNumber);
                }
                
                if(! section.isNull("Attributes.telegramNumber")) { // TelegramNumber
                    telegramNumber = section.getString("Attributes.telegramNumber");
                    setTelegramNumber(telegramNumber);
                    Logger.debug(logTag,"  - telegramNumber : " + telegramNumber);
                }

                if(! section.isNull("Attributes.businessInfo")) { 
                    businessInfo = section.getString("Attributes.businessInfo");
                    setBusinessInfo(businessInfo);
                    Logger.debug(logTag,"  - businessInfo : " + businessInfo);
                }

                // useAgent is read only by the four payment sections, not by the Info section.
                if(! section.isNull("Attributes.useAgent")) { 
                    useAgent = section.getString("Attributes.useAgent");
                    setUseAgent(useAgent);
                    Logger.debug(logTag,"  - useAgent : " + useAgent);
                }

                // The credit section can overwrite a dateOfPayment set earlier by the Info
                // section.
                if(! section.isNull("Attributes.dateOfPayment")) { 
                    dateOfPayment = section.getString("Attributes.dateOfPayment");
                    setDateOfPayment(dateOfPayment);
                    Logger.debug(logTag,"  - dateOfPayment : " + dateOfPayment);
                }


            }

            if (! json.isNull("Contents.paymentCreditCancel")) { // paymentCreditCancel
                Logger.debug(logTag,"***** Contents.paymentCreditCancel *****");
                // transactionType is set before parsing, but the cancel button is changed after
                // it. Malformed text therefore leaves type 1 without showing the button.
                MainActivity.printer.transactionType = 1;
                paymentCreditCancelJson += json.getString("Contents.paymentCreditCancel");
                JSONObject section = new JSONObject(paymentCreditCancelJson);
                MainActivity.paymentType.setCreditCancelVisible(true);
                MainActivity.paymentType.setCreditCancelEnabled(false);
                if(! section.isNull("Attributes.terminalID")) { // terminalID
                    terminalId = section.getString("Attributes.terminalID");

                    setTerminalId(terminalId);
                    Logger.debug(logTag,"  - terminalID : " + terminalId);
                }

                if(! section.isNull("Attributes.businessNumber")) { // businessNumber
                    businessNumber = section.getString("Attributes.businessNumber");
                    setBusinessNumber(businessNumber);
                    Logger.debug(logTag,"  - businessNumber : " + businessNumber);
                }

                if(! section.isNull("Attributes.digitalSign")) { // digitalSign
                    digitalSign = section.getString("Attributes.digitalSign");
                    setDigitalSign(digitalSign.toUpperCase());
                    Logger.debug(logTag,"  - digitalSign : " + digitalSign);
                }
                

                if(! section.isNull("Attributes.approvalNo")) { // approvalNo
                    approvalNo = section.getString("Attributes.approvalNo");
                    setApprovalNo(approvalNo);
                    Logger.debug(logTag,"  - approvalNo : " + approvalNo);
                }

                // Unlike the Info section, a vantr here does not change transactionType; the value
                // 1 set above stays.
                if(! section.isNull("Attributes.vantr")) { // Vantr
                    vantr = section.getString("Attributes.vantr");
                    setVantr(vantr);
                    Logger.debug(logTag,"  - vantr : " + vantr);
                }

                if(! section.isNull("Attributes.dateOfPayment")) { // DATE
                    dateOfPayment = section.getString("Attributes.dateOfPayment");
                    setDateOfPayment(dateOfPayment);
                    Logger.debug(logTag,"  - dateOfPayment : " + dateOfPayment);
                }

                // The cancel amount goes to amountCancel, so amount keeps any value set by the
                // Info or credit section earlier in this call.
                if(! section.isNull("Attributes.amount")) { // amount
                    amountCancel = section.getString("Attributes.amount");
                    setAmountCancel(amountCancel);
                    Logger.debug(logTag,"  - amount : " + amountCancel);
                }

                if(! section.isNull("Attributes.VAT")) { // VAT
                    vat = section.getString("Attributes.VAT");
                    setVat(vat);
                    Logger.debug(logTag,"  - VAT : " + vat);
                }

				if(! section.isNull("Attributes.serviceCharge")) { 
					serviceCharge = section.getString("Attributes.serviceCharge");
					setServiceCharge(serviceCharge);
					Logger.debug(logTag,"  - ServiceCharge : " + serviceCharge);
				}

				if(! section.isNull("Attributes.supplyAmount")) { 
					supplyAmount = section.getString("Attributes.supplyAmount");
					setSupplyAmount(supplyAmount);
                    Logger.debug(logTag,"  - SupplyAmount : " + supplyAmount);
				}

				if(! section.isNull("Attributes.taxExemption")) { 
					taxExemption = section.getString("Attributes.taxExemption");
					setTaxExemption(taxExemption);
                    Logger.debug(logTag,"  - TaxExemption : " + taxExemption);
				}

                // Stored in instrumentPlanCancel, leaving instrumentPlan from the credit section
                // untouched.
                if(! section.isNull("Attributes.instrummentPlan")) {
                    instrumentPlanCancel = section.getString("Attributes.instrummentPlan");
                    setInstrumentPlanCancel(instrumentPlanCancel);
                    Logger.debug(logTag,"  - instrummentPlan : " + instrumentPlanCancel);
                }

                if(! section.isNull("Attributes.isEditAble")) {
                    isEditAble = section.getString("Attributes.isEditAble");
                    setIsEditAble(isEditAble);
                    Logger.debug(logTag,"  - isEditAble : " + isEditAble);
                }

                if(! section.isNull("Attributes.isEditAbleOnlyInstrummentPlan")) {
                    isEditAbleOnlyInstrumentPlan = section.getString("Attributes.isEditAbleOnlyInstrummentPlan");
                    setIsEditAbleOnlyInstrumentPlan(isEditAbleOnlyInstrumentPlan);
                    Logger.debug(logTag,"  - isEditAbleOnlyInstrummentPlan : " + isEditAbleOnlyInstrumentPlan);
                }

                if(! section.isNull("Attributes.additionalField")) { // additionalField
                    additionalField = section.getString("Attributes.additionalField");
                    setAdditionalField(additionalField);
                    Logger.debug(logTag,"  - additionalField : " + additionalField);
                }
                
                if(! section.isNull("Attributes.telegramNumber")) { // TelegramNumber
                    telegramNumber = section.getString("Attributes.telegramNumber");
                    setTelegramNumber(telegramNumber);
                    Logger.debug(logTag,"  - telegramNumber : " + telegramNumber);
                }

                if(! section.isNull("Attributes.businessInfo")) { 
                    businessInfo = section.getString("Attributes.businessInfo");
                    setBusinessInfo(businessInfo);
                    Logger.debug(logTag,"  - businessInfo : " + businessInfo);
                }

                if(! section.isNull("Attributes.useAgent")) { 
                    useAgent = section.getString("Attributes.useAgent");
                    setUseAgent(useAgent);
                    Logger.debug(logTag,"  - useAgent : " + useAgent);
                }

            }

            if (! json.isNull("Contents.paymentCash")) { // paymentCash
                Logger.debug(logTag,"***** Contents.paymentCash *****");
                // The cash section sets type 2 and the cash approval button the same way the
                // credit section does, before its text is parsed.
                MainActivity.printer.transactionType = 2;
                MainActivity.paymentType.setCashApprovalVisible(true);
                MainActivity.paymentType.setCashApprovalEnabled(false);
                paymentCashJson += json.getString("Contents.paymentCash");
                JSONObject section = new JSONObject(paymentCashJson);

                if(! section.isNull("Attributes.terminalID")) { // terminalID
                    terminalId = section.getString("Attributes.terminalID");

                    setTerminalId(terminalId);
                    Logger.debug(logTag,"  - terminalID : " + terminalId);
                }

                if(! section.isNull("Attributes.businessNumber")) { // businessNumber
                    businessNumber = section.getString("Attributes.businessNumber");
                    setBusinessNumber(businessNumber);
                    Logger.debug(logTag,"  - businessNumber : " + businessNumber);
                }

                if(! section.isNull("Attributes.digitalSign")) { // digitalSign
                    digitalSign = section.getString("Attributes.digitalSign");
                    setDigitalSign(digitalSign.toUpperCase());
                    Logger.debug(logTag,"  - digitalSign : " + digitalSign);
                }

                // Identity info and isBusiness are read only by the two cash sections.
                if(! section.isNull("Attributes.identityInfo")) { // Identity Info
                    identityInfo = section.getString("Attributes.identityInfo");
                    setIdentityInfo(identityInfo);
                    Logger.debug(logTag,"  - identityInfo : " + identityInfo);
                }

                if(! section.isNull("Attributes.isBusiness")) { // IsBusiness
                    isBusiness = section.getString("Attributes.isBusiness");
                    setIsBusiness(isBusiness);
                    Logger.debug(logTag,"  - isBusiness : " + isBusiness);
                }

                // The cash amount overwrites any amount set by the Info or credit section earlier
                // in this call.
                if(! section.isNull("Attributes.amount")) { // amount
                    amount = section.getString("Attributes.amount");
                    setAmount(amount);
                    Logger.debug(logTag,"  - amount : " + amount);
                }

                if(! section.isNull("Attributes.VAT")) { // VAT
                    vat = section.getString("Attributes.VAT");
                    setVat(vat);
                    Logger.debug(logTag,"  - VAT : " + vat);
                }

				if(! section.isNull("Attributes.serviceCharge")) { 
					serviceCharge = section.getString("Attributes.serviceCharge");
					setServiceCharge(serviceCharge);
					Logger.debug(logTag,"  - ServiceCharge : " + serviceCharge);
				}

				if(! section.isNull("Attributes.supplyAmount")) { 
					supplyAmount = section.getString("Attributes.supplyAmount");
					setSupplyAmount(supplyAmount);
                    Logger.debug(logTag,"  - SupplyAmount : " + supplyAmount);
				}

				if(! section.isNull("Attributes.taxExemption")) { 
					taxExemption = section.getString("Attributes.taxExemption");
					setTaxExemption(taxExemption);
                    Logger.debug(logTag,"  - TaxExemption : " + taxExemption);
				}

                // The cash sections read isEditAble but not instrummentPlan or
                // isEditAbleOnlyInstrummentPlan, so those keep their earlier values.
                if(! section.isNull("Attributes.isEditAble")) {
                    isEditAble = section.getString("Attributes.isEditAble");
                    setIsEditAble(isEditAble);
                    Logger.debug(logTag,"  - isEditAble : " + isEditAble);
                }
                
                if(! section.isNull("Attributes.additionalField")) { // additionalField
                    additionalField = section.getString("Attributes.additionalField");
                    setAdditionalField(additionalField);
                    Logger.debug(logTag,"  - additionalField : " + additionalField);
                }

                if(! section.isNull("Attributes.telegramNumber")) { // TelegramNumber
                    telegramNumber = section.getString("Attributes.telegramNumber");
                    setTelegramNumber(telegramNumber);
                    Logger.debug(logTag,"  - telegramNumber : " + telegramNumber);
                }

                if(! section.isNull("Attributes.businessInfo")) { 
                    businessInfo = section.getString("Attributes.businessInfo");
                    setBusinessInfo(businessInfo);
                    Logger.debug(logTag,"  - businessInfo : " + businessInfo);
                }

                if(! section.isNull("Attributes.useAgent")) { 
                    useAgent = section.getString("Attributes.useAgent");
                    setUseAgent(useAgent);
                    Logger.debug(logTag,"  - useAgent : " + useAgent);
                }


            }

            if (! json.isNull("Contents.paymentCashCancel")) { // paymentCashCancel
                Logger.debug(logTag,"***** Contents.paymentCashCancel *****");
                // As the last payment section checked, cash cancel decides transactionType 3
                // whenever it is present.
                MainActivity.printer.transactionType = 3;
                MainActivity.paymentType.setCashCancelVisible(true);
                MainActivity.paymentType.setCashCancelEnabled(false);
                paymentCashCancelJson += json.getString("Contents.paymentCashCancel");
                JSONObject section = new JSONObject(paymentCashCancelJson);

                if(! section.isNull("Attributes.terminalID")) { // terminalID
                    terminalId = section.getString("Attributes.terminalID");

                    setTerminalId(terminalId);
                    Logger.debug(logTag,"  - terminalID : " + terminalId);
                }

                if(! section.isNull("Attributes.businessNumber")) { // businessNumber
                    businessNumber = section.getString("Attributes.businessNumber");
                    setBusinessNumber(businessNumber);
                    Logger.debug(logTag,"  - businessNumber : " + businessNumber);
                }

                if(! section.isNull("Attributes.digitalSign")) { // digitalSign
                    digitalSign = section.getString("Attributes.digitalSign");
                    setDigitalSign(digitalSign.toUpperCase());
                    Logger.debug(logTag,"  - digitalSign : " + digitalSign);
                }

                if(! section.isNull("Attributes.identityInfo")) { // Identity Info
                    identityInfo = section.getString("Attributes.identityInfo");
                    setIdentityInfo(identityInfo);
                    Logger.debug(logTag,"  - identityInfo : " + identityInfo);
                }

                if(! section.isNull("Attributes.isBusiness")) { // IsBusiness
                    isBusiness = section.getString("Attributes.isBusiness");
                    setIsBusiness(isBusiness);
                    Logger.debug(logTag,"  - isBusiness : " + isBusiness);
                }

                // This key is read with a capital C, "Attributes.CancelReason", and only in this
                // section.
                if(! section.isNull("Attributes.CancelReason")) { // CancelReason
                    cancelReason = section.getString("Attributes.CancelReason");
                    setCancelReason(cancelReason);
                    Logger.debug(logTag,"  - CancelReason : " + cancelReason);
                }
                

                // Unlike credit cancel, the cash cancel amount is written to amount, not
                // amountCancel.
                if(! section.isNull("Attributes.amount")) { // amount
                    amount = section.getString("Attributes.amount");
                    setAmount(amount);
                    Logger.debug(logTag,"  - amount : " + amount);
                }

                if(! section.isNull("Attributes.VAT")) { // VAT
                    vat = section.getString("Attributes.VAT");
                    setVat(vat);
                    Logger.debug(logTag,"  - VAT : " + vat);
                }

				if(! section.isNull("Attributes.serviceCharge")) { 
					serviceCharge = section.getString("Attributes.serviceCharge");
					setServiceCharge(serviceCharge);
					Logger.debug(logTag,"  - ServiceCharge : " + serviceCharge);
				}

				if(! section.isNull("Attributes.supplyAmount")) { 
					supplyAmount = section.getString("Attributes.supplyAmount");
					setSupplyAmount(supplyAmount);
                    Logger.debug(logTag,"  - SupplyAmount : " + supplyAmount);
				}

				if(! section.isNull("Attributes.taxExemption")) { 
					taxExemption = section.getString("Attributes.taxExemption");
					setTaxExemption(taxExemption);
                    Logger.debug(logTag,"  - TaxExemption : " + taxExemption);
				}

                if(! section.isNull("Attributes.dateOfPayment")) { // DT
                    dateOfPayment = section.getString("Attributes.dateOfPayment");
                    setDateOfPayment(dateOfPayment);
                    Logger.debug(logTag,"  - dateOfPayment : " + dateOfPayment);
                }
                
                // approvalNo from this section overwrites one set by the credit cancel section
                // earlier in this call.
                if(! section.isNull("Attributes.approvalNo")) { // approvalNo
                    approvalNo = section.getString("Attributes.approvalNo");
                    setApprovalNo(approvalNo);
                    Logger.debug(logTag,"  - approvalNo : " + approvalNo);
                }

                if(! section.isNull("Attributes.isEditAble")) {
                    isEditAble = section.getString("Attributes.isEditAble");
                    setIsEditAble(isEditAble);
                    Logger.debug(logTag,"  - isEditAble : " + isEditAble);
                }
                
                if(! section.isNull("Attributes.additionalField")) { // additionalField
                    additionalField = section.getString("Attributes.additionalField");
                    setAdditionalField(additionalField);
                    Logger.debug(logTag,"  - additionalField : " + additionalField);
                }

                if(! section.isNull("Attributes.telegramNumber")) { // TelegramNumber
                    telegramNumber = section.getString("Attributes.telegramNumber");
                    setTelegramNumber(telegramNumber);
                    Logger.debug(logTag,"  - telegramNumber : " + telegramNumber);
                }

                if(! section.isNull("Attributes.businessInfo")) { 
                    businessInfo = section.getString("Attributes.businessInfo");
                    setBusinessInfo(businessInfo);
                    Logger.debug(logTag,"  - businessInfo : " + businessInfo);
                }

                if(! section.isNull("Attributes.useAgent")) { 
                    useAgent = section.getString("Attributes.useAgent");
                    setUseAgent(useAgent);
                    Logger.debug(logTag,"  - useAgent : " + useAgent);
                }
            }

            if (! json.isNull("Contents.resultContents")) { // resultContent
                Logger.debug(logTag,"***** Contents.resultContents *****");
                resultContentsJson += json.getString("Contents.resultContents");
                JSONObject section = new JSONObject(resultContentsJson);

                // resultForUti and resultForPackageName are set through their setters only, with
                // no direct field assignment in this block.
                if(! section.isNull("Attributes.resultForUTI")) { 
                    String value = section.getString("Attributes.resultForUTI");
                    setResultForUti(value);
                   Logger.debug(logTag,"  - resultForUTI : " + value);
                }
                // The key is read as "Attributes.resultForPakageName", spelled as the code has it.
                if(! section.isNull("Attributes.resultForPakageName")) { 
                    String value = section.getString("Attributes.resultForPakageName");
                    setResultForPackageName(value);
                    Logger.debug(logTag,"  - resultForPakageName : " + value);
                }
                if(! section.isNull("Attributes.sendReport")) { 
                    String value = section.getString("Attributes.sendReport");
                    // Only the exact text "YES" sets reportSent; "NO" or any other value leaves
                    // the flag as it was.
                    if(value.equals("YES")){
                        setReportSent(true);
                        Logger.debug(logTag,"Send Report YES!!");
                    }
                    
                 }
            }

            // BuildPrintItems

            setPrintItems(buildPrintItems(json));
            
            // This runs after setPrintItems(buildPrintItems(json)), so a JSONException from a
            // malformed print item skips this line and every step after it.
            String text = buildFormattedText(json, "Contents.BellowCardInfoText");
            setPrintLine1(text);
            
            // Logo contents and alignment are stored as received text, and the section text is
            // appended to printTopLogoJson first.
            if(! json.isNull("Contents.printTopLogo")) { // printTopLogo
                Logger.debug(logTag,"***** Contents.printTopLogo *****");
                printTopLogoJson += json.getString("Contents.printTopLogo");
                JSONObject section = new JSONObject(printTopLogoJson);
                if(! section.isNull("Attributes.contents")) { // contents
                    String contents = section.getString("Attributes.contents");
                    setPrintTopLogoContents(contents);
                    Logger.debug(logTag," - contents : " + contents);
                }
                if(! section.isNull("Attributes.alignment")) { // alignment
                    String alignment = section.getString("Attributes.alignment");
                    setPrintTopLogoAlignment(alignment);
                    Logger.debug(logTag," - alignment : " + alignment);
                }

            }

            // Same handling as the top logo, into the bottom logo fields.
            if(! json.isNull("Contents.printBottomLogo")) { // printBottomLogo
                Logger.debug(logTag,"***** Contents.printBottomLogo *****");
                printBottomLogoJson += json.getString("Contents.printBottomLogo");
                JSONObject section = new JSONObject(printBottomLogoJson);
                if(! section.isNull("Attributes.contents")) { // contents
                    String contents = section.getString("Attributes.contents");
                    setPrintBottomLogoContents(contents);
                    Logger.debug(logTag," - contents : " + contents);
                }
                if(! section.isNull("Attributes.alignment")) { // alignment
                    String alignment = section.getString("Attributes.alignment");
                    setPrintBottomLogoAlignment(alignment);
                    Logger.debug(logTag," - alignment : " + alignment);
                }

            }

            if(! json.isNull("Contents.doInclude")) { // doInclude
                Logger.debug(logTag,"***** Contents.doInclude *****");
                doIncludeJson += json.getString("Contents.doInclude");

                JSONObject section = new JSONObject(doIncludeJson);

                // These defaults apply only when a doInclude section exists. Missing doPrintSign
                // becomes "" and missing doPrintCardInfo becomes "NO", while the other three
                // options keep their earlier values.
                setDoPrintSign("");
                setDoPrintCardInfo("NO");

                // The same local is reused for each option, and it is used only within the block
                // that assigned it.
                String attribute = null;


                if(! section.isNull("Attributes.doPrintSign")) { // doPrintSign
                    attribute = section.getString("Attributes.doPrintSign");
                    setDoPrintSign(attribute);

                    Logger.debug(logTag," - doPrintSign : " + attribute);
                }

                if(! section.isNull("Attributes.doPrintCardInfo")) { // doPrintCardInfo
                    attribute = section.getString("Attributes.doPrintCardInfo");
                    setDoPrintCardInfo(attribute);

                    Logger.debug(logTag," - doPrintCardInfo : " + attribute);
                }

                if(! section.isNull("Attributes.doPrintIfPaymentFail")) { // doPrintIfPaymentFail
                    attribute = section.getString("Attributes.doPrintIfPaymentFail");
                    setDoPrintIfPaymentFail(attribute);

                    Logger.debug(logTag," - doPrintIfPaymentFail : " + attribute);
                }

                if(! section.isNull("Attributes.doPrintTwoCopies")) { // doPrintTwoCopies
                    attribute = section.getString("Attributes.doPrintTwoCopies");
                    setDoPrintTwoCopies(attribute);

                    Logger.debug(logTag," - doPrintTwoCopies : " + attribute);
                }

                if(! section.isNull("Attributes.doPrintTwoCopiesWithRepeatSign")) { // doPrintTwoCopiesWithRepeatSign
                    attribute = section.getString("Attributes.doPrintTwoCopiesWithRepeatSign");
                    setDoPrintTwoCopiesWithRepeatSign(attribute);

                    Logger.debug(logTag," - doPrintTwoCopiesWithRepeatSign : " + attribute);
                }

                // The key is read with a capital D, "Attributes.DelayTimesForNextCopies".
                if(! section.isNull("Attributes.DelayTimesForNextCopies")) { // DelayTimesForNextCopies
                    attribute = section.getString("Attributes.DelayTimesForNextCopies");
                    setDelayTimesForNextCopies(attribute);

                    Logger.debug(logTag," - DelayTimesForNextCopies : " + attribute);
                }
            }

        } catch (JSONException je) {
            // The log text names setCustomIntentData, but the catch belongs to this method; any
            // section after the failing one is left unparsed.
            Logger.error(logTag,"setCustomIntentData : " + je.toString());
        }

    }

    /**
     * Returns the accumulated bottom logo section text, not the parsed contents.
     */
    public String getPrintBottomLogoJson(){
        return printBottomLogoJson;
    }

    /**
     * Stored as the received text; parseIntentData calls this after assigning the same value to
     * the field.
     */
    public void setCardReaderAutoStart(String cardReaderAutoStart) {
        this.cardReaderAutoStart = cardReaderAutoStart;
    }

    public String getPrintBottomLogoContents(){
        return printBottomLogoContents;
    }

    /**
     * Kept as text; callers must convert it if they need a number.
     */
    public void setDelayTimesForNextCopies(String Contents){
        delayTimesForNextCopies = Contents;
    }

    public String getPrintBottomLogoAlignment(){
        return printBottomLogoAlignment;
    }

    /**
     * Set from the Info section or any payment section, with the last one parsed winning.
     */
    public void setBusinessInfo(String value) {
        this.businessInfo = value;
    }

    public String getDoPrintSign(){
        return doPrintSign;
    }

    public void setUseAgent(String value) {
        this.useAgent = value;
    }

    public String getDoPrintCardInfo(){
        return doPrintCardInfo;
    }

    /**
     * Set from the Info section (when requestPaymentResult is "YES") or from any payment section.
     */
    public void setTelegramNumber(String value) {
        this.telegramNumber = value;
    }

    public String getDoPrintIfPaymentFail(){
        return doPrintIfPaymentFail;
    }

    /**
     * Stored as received; clearAll does not reset it, so it persists across transactions.
     */
    public void setBatteryCheck(String value) {
        this.batteryCheck = value;  
    }

    public String getDoPrintTwoCopies(){
        return doPrintTwoCopies;
    }

    public void setErrorPopup(String value) {
        this.errorPopup = value;  
    }

    public String getDoPrintTwoCopiesWithRepeatSign(){
        return doPrintTwoCopiesWithRepeatSign;
    }

    /**
     * Stored as received; clearAll does not reset it.
     */
    public void setLastErrorCheck(String value) {
        this.lastErrorCheck = value;  
    }

    public String getDelayTimesForNextCopies(){
        return delayTimesForNextCopies;
    }

    /**
     * Stored as text. clearAll restores "0", not the empty string.
     */
    public void setServiceCharge(String value) {
        this.serviceCharge = value;
    }

    public String getCardReaderAutoStart(){
        return cardReaderAutoStart;
    }

    public void setSupplyAmount(String value) {
        this.supplyAmount = value;
    }

    public void setTaxExemption(String value) {
        this.taxExemption = value;
    }

    /**
     * True only while a positive timeout is in effect, as set by parseIntentData or the setter.
     */
    public boolean isCardReadTimeoutFlag() {
        return this.cardReadTimeoutFlag;
    }

    /**
     * In seconds. After parseIntentData handles a cardReadTimeout key, this is 0 exactly when the
     * flag is false.
     */
    public int getCardReadTimeout() {
        return this.cardReadTimeout;
    }

    public String getTelegramNumber() {
        return this.telegramNumber;
    }

    public String getBusinessInfo() {
        return this.businessInfo;
    }

    public String getUseAgent() {
        return this.useAgent;
    }

    public String getBatteryCheck() {
        return this.batteryCheck;
    }

    public String getErrorPopup() {
        return this.errorPopup;
    }

    public String getLastErrorCheck() {
        return this.lastErrorCheck;
    }

    /**
     * Reports the resultContents sendReport request; parseIntentData never sets it back to false.
     */
    public boolean isReportSent() {
        return this.reportSent;
    }

    /**
     * Reports that the Info section carried requestPaymentResult "YES".
     */
    public boolean isReportDone() {
        return this.reportDone;
    }

    /**
     * Text value, "0" by default and after clearAll.
     */
    public String getServiceCharge() {
        return this.serviceCharge;
    }

	public String getSupplyAmount() {
        return this.supplyAmount;
	}

    public String getTaxExemption() {
        return this.taxExemption;
	}

    /**
     * Walks the numbers 1, 2, 3 and onward, and at each number takes Contents.printText(n) if
     * present, otherwise Contents.printBarcode(n); the first number with neither ends the walk.
     * For example, printText(1), printBarcode(2), printText(3) and nothing at 4 yields text,
     * barcode, text. When both keys exist for the same number, only the text entry is used. The
     * result is getCommands() of the shared printBuffer.
     */
    public ArrayList<PrintCommandList.PrintCommand> buildPrintItems(JSONObject json) throws JSONException {
        // Make printContents from json.
        String[] tag = new String[] {	
                "Contents.printText",
                "Contents.printBarcode" };

        // Clearing first keeps commands from an earlier call out of this result.
        if (printBuffer != null)
            printBuffer.clear();

        // barcode alignment carries over to following barcodes that do not set one
        int alignmentTag = -1;

        // The loop has no end test; it exits only through the return in the else branch or by a
        // thrown JSONException.
        for ( int i = 1;; i++) {
            JSONObject item = null;
            int ti = 0;

            // The order of the tag array sets precedence: index 0 (text) is tried before index 1
            // (barcode), and ti records which one matched.
            for (ti = 0; ti < tag.length; ti++)
                if(! json.isNull(tag[ti] + "(" + i + ")")) {
                    String itemText = json.getString(tag[ti] + "(" + i + ")");
                    // A value that is not JSON object text throws JSONException out of this
                    // method, and no command list is returned.
                    item = new JSONObject(itemText);
                    break;
                }

            if (item != null) {
                if (ti == 0) {
                    // The text item uses the same codes as buildFormattedText, but each item gets
                    // its own string and its own addText call, so styles are built per item.
                    String strText = "";
                    if(! item.isNull("Attributes.isBold")) { 
                        String attribute = item.getString("Attributes.isBold");
                        if (attribute.equals("YES"))
                            strText +=  PrinterCommand.ESC_PIPE + "bC";
                        else
                            strText +=  PrinterCommand.ESC_PIPE + "!bC";
                    }

                    if(! item.isNull("Attributes.isUnderline")) { 
                        String attribute = item.getString("Attributes.isUnderline");
                        if (attribute.equals("YES"))
                            strText += PrinterCommand.ESC_PIPE + "uC";
                        else
                            strText += PrinterCommand.ESC_PIPE + "!uC";
                    }

                    // Text alignment affects only this item's string and does not change the
                    // barcode alignmentTag.
                    if(! item.isNull("Attributes.alignment")) { 
                        String attribute = item.getString("Attributes.alignment");
                        if (attribute.equals("right"))
                            strText += PrinterCommand.ESC_PIPE + "rA";
                        else if (attribute.equals("center"))
                            strText += PrinterCommand.ESC_PIPE + "cA";
                        else
                            strText += PrinterCommand.ESC_PIPE + "lA";

                    }

                    if(! item.isNull("Attributes.fontSize")) { // font size
                        String s = item.getString("Attributes.fontSize");
                        strText += PrinterCommand.ESC_PIPE + s + "hC" + PrinterCommand.ESC_PIPE + s + "vC";
                    }

                    if(! item.isNull("Attributes.contents")) { // contents
                        String contents = item.getString("Attributes.contents");
                        strText += contents;
                        Logger.debug(logTag," PrintTextContents(contents) = " + contents);
                    }

                    if(! item.isNull("Attributes.delayPrint")) { // delay print
                        String attribute = item.getString("Attributes.delayPrint");

                        if (attribute.equals("-1"))
                            strText += PrinterCommand.CUT_PAPER;

                        else {
                            // As in buildFormattedText, a value that is not a number gives 0.
                            // Numbers keep only their low 8 bits, so 300 becomes 44.
                            int timeInMSec = 0;
                            try {
                                timeInMSec = Integer.parseInt(attribute);
                            } catch (NumberFormatException e) {
                                Logger.error(logTag,"makePrintContentsFormat : " + e.toString());
                            }
                            byte[] delay = new byte[1];
                            delay[0] = (byte) timeInMSec;

                            String s = new String(delay);
                            strText += PrinterCommand.CUT_PAPER_AFTER + s;
                        }
                    }

                    // One text command is added per printText entry, even when the built string is
                    // empty because the item had no known attributes.
                    printBuffer.addText(strText);

                } else if (ti == 1) {
                    // Every barcode value starts at its default (empty text or -1) for each
                    // barcode item, except alignment, which is shared.
                    String strBarcode = "";
                    int barcodeType = -1;
                    int width = -1;
                    int height = -1;
                    int hri = -1;

                    if(! item.isNull("Attributes.contents")) {
                        strBarcode = item.getString("Attributes.contents");
                        Logger.debug(logTag," PrintBarcodeText(contents) = " + strBarcode);
                    }

                    // The type names are matched exactly: "Code128" gives 110, "Code93" gives 109,
                    // "EAN13" gives 104, and any other name gives 204. If the attribute is absent,
                    // the value stays -1.
                    if(! item.isNull("Attributes.barcodeType")) { // barcodeType
                        String attribute = item.getString("Attributes.barcodeType");
                        if(attribute.equals("Code128")) {
                            barcodeType = 110;
                        } else if(attribute.equals("Code93")) {
                            barcodeType = 109;
                        } else if(attribute.equals("EAN13")) {
                            barcodeType = 104;
                        } else {
                            barcodeType = 204;
                        }
                    }

                    // If absent, the width stays -1. "2" gives 2, while text that is not a number,
                    // such as "wide", falls back to 3 after the error is logged.
                    if(! item.isNull("Attributes.barWidth")) { // width
                        String attribute = item.getString("Attributes.barWidth");

                        try {
                            width = Integer.parseInt(attribute);
                        } catch (NumberFormatException e) {
                            Logger.error(logTag,"makePrintContentsFormat : " + e.toString());
                            width = 3;
                        }
                    }

                    // Same pattern as width. Absent gives -1, a number is used as is, and
                    // unparsable text falls back to 100.
                    if(! item.isNull("Attributes.barHeight")) { // height
                        String attribute = item.getString("Attributes.barHeight");

                        try {
                            height = Integer.parseInt(attribute);
                        } catch (NumberFormatException e) {
                            Logger.error(logTag,"makePrintContentsFormat : " + e.toString());
                            height = 100;
                        }
                    }

                    if(! item.isNull("Attributes.hri")) { // HRI
                        String attribute = item.getString("Attributes.hri");

                        // "none" gives -11 and "above" gives -12; any other value, including
                        // "below", gives -13, and an absent attribute leaves -1.
                        if (attribute.equals("none"))
                            hri = -11;
                        else if (attribute.equals("above"))
                            hri = -12;
                        else
                            hri = -13;

                    }

                    if(! item.isNull("Attributes.alignment")) { // alignment
                        String attribute = item.getString("Attributes.alignment");

                        // For example, barcode (1) with "center" sets -2; barcode (2) with no
                        // alignment then also gets -2, and a text item between them does not
                        // change it.
                        if (attribute.equals("right"))
                            alignmentTag = -3;
                        else if (attribute.equals("center"))
                            alignmentTag = -2;
                        else
                            alignmentTag = -1;
                    }

                    // Passes the values as built, so missing attributes arrive at addBarcode as -1
                    // or an empty string.
                    printBuffer.addBarcode(strBarcode, barcodeType, width, height, hri, alignmentTag);
                }
            } else // End Parsing, return printContents
                return printBuffer.getCommands();
        }
    }

    /**
     * Stored as given and read back only through getPrintOptions; clearAll leaves it unchanged.
     */
    public void setPrintOptions(String options) {
        this.printOptions = options;
    }

    /**
     * parseIntentData does not set this flag.
     */
    public void setCardReadEnabled(boolean enabled) {
        cardReadEnabled = enabled;
    }

    public boolean isCardReadEnabled() {
        return cardReadEnabled;
    }

    // Overwrites the fields with a mask before emptying them.
    public void clearAll() {
        // The flags, timeouts, modeJson, printItems, the status and device error fields, the
        // result targets, and options such as batteryCheck and cardReaderAutoStart are not touched
        // here and keep their values.
        configJson = "********************************";
        printerMacAddress = "********************************";
        paymentCreditJson = "********************************";
        terminalId = "********************************";
        amount = "********************************";
        vat = "********************************";
        instrumentPlan = "********************************";
        additionalField = "********************************";
        paymentCreditCancelJson = "********************************";
        extraField = "********************************";
        approvalNo = "********************************";
        vantr = "********************************";
        dateOfPayment = "********************************";
        amountCancel = "********************************";
        instrumentPlanCancel = "********************************";
        isEditAble = "********************************";
        paymentCashJson = "********************************";
        paymentCashCancelJson = "********************************";
        identityInfo = "********************************";
        isBusiness = "********************************";
        cancelReason = "********************************";
        otherContents = "********************************";
        issuerCode = "********************************";
        cardType = "********************************";
        cardNameText = "********************************";
        resultContentsJson = "********************************";
        printTextContents = "********************************";
        printBarcodeContents = "********************************";
        actionbarBackgroundPath = "********************************";
        headerText = "********************************";
        printSpacerS = "********************************";
        printSpacerT = "********************************";
        printSpacerU = "********************************";
        printSpacerV = "********************************";
        printSpacerW = "********************************";
        printLine1 = "********************************";
        printTopLogoJson = "********************************";
        printTopLogoContents = "********************************";
        printTopLogoAlignment = "********************************";
        printBottomLogoJson = "********************************";
        printBottomLogoContents = "********************************";
        printBottomLogoAlignment = "********************************";
        doIncludeJson = "********************************";
        doPrintSign = "********************************";
        doPrintCardInfo = "********************************";
        doPrintIfPaymentFail = "********************************";
        doPrintTwoCopies = "********************************";
        doPrintTwoCopiesWithRepeatSign = "********************************";
        delayTimesForNextCopies = "********************************";
        extraContents = "********************************";
        infoJson = "********************************";
        displayCardString = "********************************";
        cardNumber = "********************************";
        telegramNumber = "********************************";
        businessInfo = "********************************";
        useAgent = "********************************";

        // The second pass restores the starting values: empty text for most fields, "0" for
        // service charge, supply amount and tax exemption, and "YES" for digitalSign.
        configJson = "";
        printerMacAddress = "";
        paymentCreditJson = "";
        terminalId = "";
        amount = "";
        vat = "";
        instrumentPlan = "";
        additionalField = "";
        paymentCreditCancelJson = "";
        extraField = "";
        approvalNo = "";
        vantr = "";
        dateOfPayment = "";
        amountCancel = "";
        instrumentPlanCancel = "";
        isEditAble = "";
        paymentCashJson = "";
        paymentCashCancelJson = "";
        identityInfo = "";
        isBusiness = "";
        cancelReason = "";
        otherContents = "";
        issuerCode = "";
        cardType = "";
        cardNameText = "";
        resultContentsJson = "";
        printTextContents = "";
        printBarcodeContents = "";
        actionbarBackgroundPath = "";
        headerText = "";
        printSpacerS = "";
        printSpacerT = "";
        printSpacerU = "";
        printSpacerV = "";
        printSpacerW = "";
        printLine1 = "";
        printTopLogoJson = "";
        printTopLogoContents = "";
        printTopLogoAlignment = "";
        printBottomLogoJson = "";
        printBottomLogoContents = "";
        printBottomLogoAlignment = "";
        doIncludeJson = "";
        doPrintSign = "";
        doPrintCardInfo = "";
        doPrintIfPaymentFail = "";
        doPrintTwoCopies = "";
        doPrintTwoCopiesWithRepeatSign = "";
        delayTimesForNextCopies = "";
        extraContents = "";
        infoJson = "";
        displayCardString = "";
        cardNumber = "";
        telegramNumber = "";
        businessInfo = "";
        useAgent = "";
        businessNumber = "";
        serviceCharge = "0";
        supplyAmount = "0";
        taxExemption = "0";
        digitalSign = "YES";
        isEditAbleOnlyInstrumentPlan = "";
    }

    /**
     * The default is "DeviceError", and clearAll does not reset it.
     */
    public void setDeviceError1(String deviceError1) {
        this.deviceError1 = deviceError1;
    } 

    /**
     * parseIntentData calls this with false whenever a mode section is present.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Uses the same mask-then-empty steps as clearAll, limited to statusMessage and status, so
     * getNotifyStatus returns "" afterwards.
     */
    public void clearPrintFields() {
        statusMessage = "********************************";
        status = "********************************";

        statusMessage = "";
        status = "";
    }

    public void setDeviceError2(String deviceError2) {
        this.deviceError2 = deviceError2;

    }

    public void setResultFlag(boolean resultFlag){
        this.resultFlag = resultFlag;
    }

    public String getLastPrintStatus() {
        return lastPrintStatus;
    }

    /**
     * Stored as given; like the device error texts, clearAll does not reset it.
     */
    public void setDeviceErrorCode(String deviceErrorCode) {
        this.deviceErrorCode = deviceErrorCode;
    }

    /**
     * parseIntentData sets this to false before parsing a timeout and to true only for a positive
     * value.
     */
    public void setCardReadTimeoutFlag(boolean access) {
        this.cardReadTimeoutFlag = access;
    }

    public String getPrintOptions() {
        return this.printOptions;
    }

    public void setDeviceError3(String deviceError3) {
        this.deviceError3 = deviceError3;

    }

    /**
     * parseIntentData calls this only with true; other callers can reset it.
     */
    public void setReportSent(boolean reported) {
        this.reportSent = reported;
    }

    public String getDeviceError1() {
        return deviceError1;
    }

    /**
     * Filled from config Attributes.printerMacAddress and emptied by clearAll.
     */
    public void setPrinterMacAddress(String printerMacAddress) {
        this.printerMacAddress = printerMacAddress;
    }

    public void setReportDone(boolean reportDone){
        this.reportDone = reportDone;
    }

    public String getDeviceError2() {
        return deviceError2;
    }

    /**
     * Receives the text of Attribute.printTiemout with no number check.
     */
    public void setPrintTimeout(String timeout) {
        this.printTimeout = timeout;
    }

    public String getDeviceErrorCode() {
        return deviceErrorCode;
    }

    /**
     * Any of the Info or payment sections can call this, and the last present section in parse
     * order wins.
     */
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }
    
    public String getDeviceError3() {
        return deviceError3;
    }
    
    public void setBusinessNumber(String businessNumber) {
        this.businessNumber = businessNumber;
    }
    
    /**
     * Returns the status last stored by notifyStatus, or "" after clearPrintFields.
     */
    public String getNotifyStatus() {
        return status;
    }
    
    /**
     * Stores the value as given; only parseIntentData upper-cases it before calling.
     */
    public void setDigitalSign(String digitalSign) {
        this.digitalSign = digitalSign;
    }
    
    public String getPrinterMacAddress() {
        return printerMacAddress;
    }
    
    /**
     * parseIntentData calls this from the Info, paymentCredit, paymentCash and paymentCashCancel
     * sections, but never from paymentCreditCancel.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }
	
    /**
     * Returned as text; callers must convert it before using it as a number.
     */
    public String getPrintTimeout() {
        return printTimeout;
    }
	
    public void setVat(String vat) {
		this.vat = vat;
    }
	
    /**
     * Called only from the paymentCredit section; the credit cancel plan goes to
     * setInstrumentPlanCancel.
     */
    public void setInstrumentPlan(String instrumentPlan) {
        this.instrumentPlan = instrumentPlan;
    }

    /**
     * False unless the last mode section had Attributes.test exactly "true", or setTestMode(true)
     * was called.
     */
    public boolean isTestMode() {
        return testMode;
    }

    public String getTerminalId() {
        return terminalId;
    }
    
    public void setAdditionalField(String additionalField) {
        this.additionalField = additionalField;
    }
    
    public String getBusinessNumber() {
        return businessNumber;
    }
    
    /**
     * Called only from the paymentCredit section; clearAll empties the field.
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
    
    public String getDigitalSign() {
        return digitalSign;
    }
    
    /**
     * extraField is not read from the intent JSON; only this setter and clearAll change it.
     */
    public void setExtraField(String extraField) {
        this.extraField = extraField;
    }
    
    public String getAmount() {
        return amount;
    }
    
    /**
     * Filled only by the paymentCashCancel section's "Attributes.CancelReason".
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
    
    public String getVat() {
        return vat;
    }

    /**
     * Called from the paymentCreditCancel and paymentCashCancel sections.
     */
    public void setApprovalNo(String approvalNo) {
        this.approvalNo = approvalNo;
    }
    
    public String getInstrumentPlan() {
        return instrumentPlan;
    }

    /**
     * Called from the Info and paymentCreditCancel sections; only the Info path also sets
     * transactionType 6.
     */
    public void setVantr(String vantr) {
        this.vantr = vantr;
    }

    public String getAdditionalField() {
        return additionalField;
    }

    /**
     * Called from the Info, paymentCredit, paymentCreditCancel and paymentCashCancel sections.
     */
    public void setDateOfPayment(String d) {
        dateOfPayment = d;
    }
    
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Called only from the paymentCreditCancel section.
     */
    public void setAmountCancel(String amountCancel) {
        this.amountCancel = amountCancel;
    }
    
    public String getExtraField() {
        return extraField;
    }
    
    /**
     * Called only from the paymentCreditCancel section.
     */
    public void setInstrumentPlanCancel(String instrumentPlanCancel) {
        this.instrumentPlanCancel = instrumentPlanCancel;
    }
    
    public String getCancelReason() {
        return cancelReason;
    }

    /**
     * Called from the paymentCash and paymentCashCancel sections.
     */
    public void setIdentityInfo(String identityInfo) {
        this.identityInfo = identityInfo;
    }

    public String getApprovalNo() {
        return approvalNo;
    }

    /**
     * Called from the paymentCash and paymentCashCancel sections; clearAll empties it.
     */
    public void setIsBusiness(String isBusiness) {
        this.isBusiness = isBusiness;
    }
    
    public String getVantr() {
        return vantr;
    }
    
    /**
     * Called from all four payment sections; the last one present in parse order wins.
     */
    public void setIsEditAble(String isEditAble) {
        this.isEditAble = isEditAble;
    }
}
