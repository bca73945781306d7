/*
 * Wraps a printer and its smart-card reader behind one object: it opens and closes both, turns
 * approval data held in MainActivity's shared stores into receipt text and prints it, and passes
 * card and printer events on to screen handlers. Driver callbacks either set public flags such as
 * cardInserted, outputComplete and errorOccurred, or become Messages that dispatchMessage routes
 * by the state field to one of five handlers. open shows Toasts through the context given to
 * setContext, so that call must come first, and messages are dropped until setState picks a routed
 * state. Printing runs between controlTransaction(true) and controlTransaction(false). A SQLite
 * database holds an integrity history table, cut back to the last five days at construction, and a
 * PACKAGE_NAME table.
 */
package com.bixolon.icpayksn.printer;

import app.PrinterDevice;
import app.device.ProtocolException;
import app.SecondaryDevice;
import app.SmartCard;
import app.device.CardEvent;
import app.device.CardListener;
import app.device.DataEvent;
import app.device.DataListener;
import app.device.ErrorEvent;
import app.device.ErrorListener;
import app.device.OutputCompleteEvent;
import app.device.OutputListener;
import device.event.StatusEvent;
import device.event.StatusListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bixolon.icpayksn.ActivityCashApproval;
import com.bixolon.icpayksn.ActivityCashCancel;
import com.bixolon.icpayksn.ActivityCashCompletedApproval;
import com.bixolon.icpayksn.ActivityCashCompletedCancel;
import com.bixolon.icpayksn.ActivityCreditApproval;
import com.bixolon.icpayksn.ActivityCreditCancel;
import com.bixolon.icpayksn.ActivityCreditCompletedApproval;
import com.bixolon.icpayksn.ActivityCreditCompletedCancel;
import com.bixolon.icpayksn.ActivitySettings;
import com.bixolon.icpayksn.ActivitySettingsDeleteShopInfo;
import com.bixolon.icpayksn.ActivitySettingsDownloadShop;
import com.bixolon.icpayksn.ActivitySettingsGetShopInfo;
import com.bixolon.icpayksn.ActivitySettingsIntegrityCheck;
import com.bixolon.icpayksn.IntegrityItem;
import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.R;
import com.bixolon.icpayksn.channel.PrinterChannel;
import com.bixolon.icpayksn.database.IcpayDatabaseHelper;
import com.bixolon.icpayksn.intentdata.PrintCommandList;
import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;
import com.fenvilia.printer.PrinterCommand;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * used for managing messages between threads
 * 
 * this manages data from the printer driver thread
 * 
 * and transfers data and control messages such as print, open, connection,
 * close and cutting
 */
public class ReceiptPrinterManager implements CardListener, DataListener, OutputListener, StatusListener, ErrorListener
{
    private String logTag = "BXLPrinter";

    public boolean opened;

    /**
     * Screen context from setContext. The constructor leaves it null and keeps its own argument in
     * appContext instead. Toasts, status forwarding and the activity casts in
     * handleIntegrityResult all use this field.
     */
    Context context;
    public SQLiteDatabase database;

    Context appContext;
    /**
     * Starts at -1, which dispatchMessage treats as having no target. handleIntegrityResult also
     * reads this field, to pick which activity to finish.
     */
    int state;
    Handler statusHandler;
    PrinterChannel callback;
    /**
     * Created and started only by a successful open; closePrinter stops it by clearing its running
     * flag. handleIntegrityResult returns -1 while it is null.
     */
    public IntegrityCheckThread pollingThread;
    private ArrayList<IntegrityItem> historyList;

    Handler mainHandler;
	Handler cardApprovalHandler;
    Handler printHandler;
    private String lastPackageName;
	Handler cardCancelHandler;
	Handler responseHandler;
	public PrinterDevice printer;
	public SmartCard smartCard;
	public SecondaryDevice secondaryDevice;
    public boolean outputComplete;
    public boolean cardEventFlag;
    /**
     * Set by requestCardData for the status codes it groups under arg1 3 and 10, reset to 0 at the
     * start of each card request, and passed to the reader by requestFallback.
     */
    public int cardErrorCode;
	public boolean errorOccurred;
	public boolean cardInserted;
	public boolean printerBusy;
    public int transactionType;
    private IcpayDatabaseHelper historyDb;
    /**
     * Read by handleIntegrityResult; only when it is true does that method clear the data-loaded
     * flag and finish or notify the current screen.
     */
    private boolean waiting;

    /**
     * Set to true by every card request and fallback request in this class; nothing here sets it
     * back to false.
     */
    public boolean inFallback;
    public boolean approvalStarted;
    private final String historyTableName;
    public boolean initialized = false;

    /**
     * constructor
     */
    @SuppressLint("SimpleDateFormat")
    public ReceiptPrinterManager(Context context, PrinterChannel cb)
    {
        this.context = null;
        this.printer = null;
        this.state = -1;
        this.opened = false;
        this.cardInserted = false;
        this.outputComplete = false;
        this.errorOccurred = false;
        this.cardErrorCode = 0;
        this.initialized = false;
        this.printerBusy = false;
        this.secondaryDevice = null;
        this.inFallback = false;
        this.mainHandler = null;
        this.printHandler = null;
        this.statusHandler = null;
        this.appContext = context;
        this.cardApprovalHandler = null;
        this.cardCancelHandler = null;
        this.callback = null;
        this.callback = cb;
        this.pollingThread = null;
        this.historyList = null;
        this.waiting = false;
        this.cardEventFlag = false;
        this.transactionType = -1;
        this.historyTableName = "IntegrityHistory";
        this.lastPackageName = "";
        this.smartCard = null;
        historyList = new ArrayList<IntegrityItem>();
        initialized = false;


        // The helper is built over the history table. The cleanup below runs only when a database
        // object comes back; otherwise database stays null, which the package-name methods check
        // before they use it.
        historyDb = new IcpayDatabaseHelper(context, historyTableName);
        database = historyDb.getWritableDatabase();
        if (database != null) {

            ArrayList<IntegrityItem> dbList = selectHistory();
            Calendar limit = Calendar.getInstance();


            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
            long lnow = System.currentTimeMillis();
            Date now = new Date(lnow);
            try {
                limit.setTime(now);
                limit.add(Calendar.DATE,-5);
                // Formatting and reparsing through yyyy-MM-dd drops the time of day, so the cutoff
                // is midnight five days ago. A row dated exactly five days back is kept, and one
                // dated six days back is deleted.
                Date minCompleted = simpleDate.parse(simpleDate.format(limit.getTime()));
                for (int i = 0; i < dbList.size(); i++) {
                    Date written = simpleDate.parse(dbList.get(i).getDate());
                    if (written.before(minCompleted)) {
                        // Deleting by Date removes every row with that date at once, so later list
                        // items with the same date match nothing.
                        database.delete(historyTableName, "Date = ?", new String[]{dbList.get(i).getDate()});
                    }
                }
                database.execSQL("VACUUM");
            } catch ( ParseException | SQLiteException e) {
                Logger.error(logTag, "BXLPrinter : " + e.toString());
            }
        }
    }


    /**
     * build approval receipt
     */
 	private String buildApprovalReceipt()
	{
		// All fields come from the shared MainActivity.approvalResponse, so it must hold a
		// response before this runs.
		String approvalNo = MainActivity.approvalResponse.getApprovalNo();
		String approvalDate = MainActivity.approvalResponse.getApprovalDate();
		String messageText = MainActivity.approvalResponse.getMessage1() + MainActivity.approvalResponse.getMessage2();
		String totalAmount = MainActivity.approvalResponse.getTotalAmount();

		// The first twelve characters, in yyMMddHHmmss order, become 20yy/MM/dd HH:mm:ss. A
		// shorter string makes substring throw, and this method does not catch that.
		approvalDate = "20" + approvalDate.substring(0, 2) + "/" + approvalDate.substring(2, 4) + "/" +
				approvalDate.substring(4, 6) + " " + approvalDate.substring(6, 8) + ":" +
				approvalDate.substring(8, 10) + ":" + approvalDate.substring(10, 12);
 
		String header = "--------------------------------"+"\n";
		String details = "";
		String receipt = "";
		String identificationNo = "";
		
		// An input type of a single space prints the identification number from the response; any
		// other type prints the masked number from Utils instead.
		if(MainActivity.approvalResponse.getInputType().equals(" "))
		{
		    identificationNo = MainActivity.approvalResponse.getIdentificationNo();
		    receipt = header +"식별번호:"+ identificationNo + "\n";
		}
		else
		{
		    identificationNo = Utils.maskCardNoShort();
		    receipt = header +"식별번호:"+ identificationNo + "\n";
		}
		
		details = "승인금액:"+totalAmount + "\n" +
			 "결제방법:현금결제"+"\n" +
			 "승인번호:"+approvalNo + "\n" +
			 "승인일시:"+approvalDate + "\r"+"\n"+
			 "--------------------------------";

		details += messageText + "\n";
		
		receipt += details;
		System.gc();
		Runtime.getRuntime().gc();
		return receipt;
	}
 	
 	/**
 	 * format amount
 	 */
 	  private String formatAmount(int value, int count)
 	   {
 	       // Uses Korean digit grouping and appends the won sign, so 11000 becomes "11,000원".
 	       NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
 	       String retVal = nf.format(value);
 	       retVal = retVal + "원";
 	       return retVal;
 	   }
 	
 	/**
 	 * build receipt; the shop details head only the customer's copy
 	 */
	private String buildReceipt(String amount, boolean isRefund, Boolean isCustomer)
	{ 
	    
	    String totalPrice = "";
	    String vat = "";
	    String netPrice = "";
	    String mark = "";
	    
	    String shopName = "";
	    String businessNo = "";
	    String representName = "";
	    String shopAddress = "";
	    String phoneNo = ""; 
	    String shopLines = "";
	    
	    try {
	        if(isRefund)
	        	mark = "-";
	        // The amount is treated as VAT-inclusive: for "11000", 11000/1.1 rounds to 10000 for
	        // the net price, and the difference, 1000, is the VAT. The two parts always add back
	        // to the total.
	        netPrice = (int)Math.round(Integer.parseInt(amount)/1.1) + "";
	        vat = (Integer.parseInt(amount) - Integer.parseInt(netPrice)) + "";
	        totalPrice = amount;
	        
	        // For refunds the minus sign goes in front of the already formatted text, e.g.
	        // "-10,000원", which adds one character to the padded width below.
	        netPrice = mark + formatAmount(Integer.parseInt(netPrice), 3);
	        vat = mark + formatAmount(Integer.parseInt(vat), 3);
	        totalPrice = mark + formatAmount(Integer.parseInt(totalPrice), 3);
	        
	        StringBuffer sb1 = new StringBuffer("금       액:");
	        int count = sb1.length();
	        
	        // The label is padded with spaces to 15 characters. The value is then right-aligned in
	        // a 13-character field: "10,000원" has 7 characters, so 6 spaces precede it.
	        for(int i = count; i < 15; i++)
	        	sb1.append(" ");
	        
	        int len = netPrice.length();
	        for(int j = len; j < 13; j++)
	        	sb1.append(" ");
	        
	        sb1.append(netPrice);
	        
	        StringBuffer sb2 = new StringBuffer("부   가  세:");
	        count = sb2.length();
	        
	        for(int i = count; i < 15; i++)
	        	sb2.append(" ");
	        	
	         len = vat.length();
	         // The VAT line pads its value to 12 characters rather than 13.
	         for(int j = len; j < 12; j++)
	         	sb2.append(" ");
	         	
	        sb2.append(vat);
	         
	        StringBuffer sb3 = new StringBuffer("합       계:");
	        count = sb3.length();
	        	
	        for(int i = count; i < 15; i++)
	           	sb3.append(" ");
	        	    
	         len = totalPrice.length();
	         for(int j = len; j < 13; j++)
	            sb3.append(" ");
	            	
	         sb3.append(totalPrice);
        	        
	         String amountLines = sb1.toString()+"\n"+ sb2.toString() 
	            + "\n--------------------------------\n" +sb3.toString()+"\n";
	         
	         sb1.delete(0, sb1.length());
	         sb2.delete(0, sb2.length());
	         sb3.delete(0, sb3.length());

	        // Shop details are read through MainActivity.printer's database, so they come from
	        // whichever manager that static field holds.
	        shopName = ShopInfoStore.loadTidName(MainActivity.printer.database); 
	        businessNo = ShopInfoStore.loadBusinessNo(MainActivity.printer.database); 
	        representName = ShopInfoStore.loadBusinessName(MainActivity.printer.database);   
	        shopAddress = ShopInfoStore.loadTidAddress(MainActivity.printer.database); 
	        phoneNo = ShopInfoStore.loadTelNumber(MainActivity.printer.database); 
	        
	        // Only a customer copy starts with the shop details; otherwise the amount block stands
	        // alone.
	        if(isCustomer)
	        {
	            shopLines = "상  호   명:"+ shopName + "\n"
	                    + "사업자 번호:"+ businessNo + "\n"
	                    + "대  표   자:"+ representName + "\n" 
	                    + "주       소:"+ shopAddress + "\n"
	                    + "전 화 번 호:" + phoneNo + "\n"
	                    + "--------------------------------" + "\n";   
	            return  shopLines + amountLines;
	        }
	        return amountLines;
	       
	    } catch(Exception e)
	     {
	        // Any failure, such as an amount that Integer.parseInt rejects, is logged, and the
	        // method returns an empty string instead of receipt text.
	        Logger.error(logTag, "makeReceipt1 : "+e.toString());
	     }
         return "";
	}
	
	/**
	 * build card slip
	 */
	private String buildCardSlip(Boolean channelCheck)
	   {
		   // If the masked number is null or empty, a fully starred placeholder is printed
		   // instead.
		   String cardNo = Utils.maskCardNoShort();
		   if (cardNo == null || cardNo.length() == 0) {
			   cardNo = "****-****-****-****";
		   }

		  String acquirerName = MainActivity.approvalResponse.getAcquirerName();
		  String balance = MainActivity.approvalResponse.getBalance();
		  String balanceLine = "";
		  
		   
		   String totalAmount = MainActivity.approvalResponse.getTotalAmount();
		   String quota = MainActivity.approvalResponse.getInstallment();

		   String merchantNo           = MainActivity.approvalResponse.getMerchantNo();
		   String approvalNo           = MainActivity.approvalResponse.getApprovalNo();
		   String approvalDate         = MainActivity.approvalResponse.getApprovalDate();
		   String terminalNo           = MainActivity.approvalResponse.getTerminalNo();
		   String cardName             = MainActivity.approvalResponse.getCardName();

		   // An empty acquirer name, or one of exactly sixteen spaces, is replaced by the issuer
		   // name from the same response.
		   if(acquirerName.length() == 0 || acquirerName.equals("                "))
		       acquirerName = MainActivity.approvalResponse.getIssuerName();
		   
		   // Leading zeros are skipped: "0001500" gives a balance line ending in "1500". A balance
		   // of all zeros, or a null balance, leaves the line empty.
		   if(balance  != null)
		   {
		       for(int i = 0; i < balance.length(); i++)
		       {
		           if(balance.subSequence(i, i+1).equals("0"))
		               continue;
		           balanceLine = "잔액 : "+balance.subSequence(i, balance.length()).toString();
		           break;
		       }
		   }
		   
		   // A missing card name makes the whole slip null, and this check comes before the date
		   // is reformatted.
		   if(cardName == null || cardNo == null)
		       return null;
		   approvalDate = "20" + approvalDate.substring(0, 2) + "/" + approvalDate.substring(2, 4) + "/" +
		   approvalDate.substring(4, 6) + " " + approvalDate.substring(6, 8) + ":" +
		   approvalDate.substring(8, 10) + ":" + approvalDate.substring(10, 12);

		   String slip =
		   		"--------------------------------"+"\n"+ //32 characters
		   		"카드종류:"+cardName+"\n" +
		   		"카드번호:"+cardNo + "\n" +
		   		"유효기간:**/**"+"\n" +
		   		"승인금액:"+totalAmount+"\n" +
				"결제방법:"+(quota.equals("00")|| quota.equals("0") ? "일시불" : quota+"개월")+"\n" +
				"승인번호:"+approvalNo + "\n" +
		   		"승인일시:"+approvalDate + "\n"+
		   		"가맹점번호:"+merchantNo + "\n"+
		   		"단말기번호:"+terminalNo +"\n"+
		   		"매입사명:"+acquirerName+"\n"+
		   		"--------------------------------" +"\n"+balanceLine+"\n";


		   System.gc();
		   Runtime.getRuntime().gc();
		   return slip; 
	}
	
	@SuppressLint("SimpleDateFormat")
	public void requestFallback()
	{
		Logger.debug(logTag, "[S] requestFallback");
		// The reader receives the current time as a twelve-digit yyMMddHHmmss string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date();
		String time = sdf.format(date);
		byte[] response = new byte[2048];

		// The card-read flag set here is not cleared in this method, so whoever receives message 1000
		// is left to clear it.
		MainActivity.printer.setInFallback(true);

		// cardErrorCode is whatever the last requestCardData stored, or 0 if that request did not
		// fail with a recorded code.
		int status = MainActivity.cardReader.requestFallback(time, cardErrorCode, response);
		Message message = new Message();
		message.what = 1000;
		
		// 4105: card reading was canceled
		if (status == 4105)
		{
			Logger.debug(logTag, "Cancel card reading");
			return;
		}
		else if(status == 0 && response[0] == 'F' && response[1] == 'B')
		{
			// Only a zero status together with a response starting "FB" counts as success and
			// carries the raw buffer. A cancel (4105) returns before any message is sent.
			message.arg1 = 1;
			message.obj = response;
		}
		else
			message.arg1 = 2;
		
		Logger.debug(logTag, "[S] requestFallback : "+status);
		dispatchMessage(message);
	}

	/**
	 * check the reader firmware version and finish the current screen while waiting
	 */
	public int handleIntegrityResult()
	{
		int version;

		// Without a polling thread, i.e. before a successful open, nothing is queried and -1 is
		// returned.
		if (pollingThread == null)
			return -1;

		version = MainActivity.cardReader.requestIntegrityData();

		// Versions at or above 0x3030 are handed to the polling thread; anything lower sends
		// message 1010 to the handler chosen by the current state.
		if (version >= 0x3030)
			pollingThread.setFirmwareVersion(version);
		else {
			Message msg = new Message();
			msg.what = 1010;
			dispatchMessage(msg);
		}

		// The version result is returned whether or not the screen is waiting; only the waiting
		// case touches the shared flags and the screen.
		if (getWaiting()) {
		if (MainActivity.statusStore.isDataLoaded())
		{
			MainActivity.statusStore.setDataLoaded(false);
			MainActivity.statusStore.setResultFlag(true);
		}

		// State 0 notifies the main handler with 1000. States 1 to 13 cast context to one specific
		// activity class and finish it, so context must be that activity or the cast throws. Other
		// states do nothing.
		switch (getState()) {
		case 0:
			mainHandler.obtainMessage(1000).sendToTarget();
			break;
		case 1:
			((ActivityCashApproval)getContext()).finish();
			break;
		case 2:
			((ActivityCashCancel)getContext()).finish();
			break;
		case 3:
			((ActivityCashCompletedApproval)getContext()).finish();
			break;
		case 4:
			((ActivityCashCompletedCancel)getContext()).finish();
			break;
		case 5:
			((ActivityCreditApproval)getContext()).finish();
			break;
		case 6:
			((ActivityCreditCancel)getContext()).finish();
			break;
		case 7:
			((ActivityCreditCompletedApproval)getContext()).finish();
			break;
		case 8:
			((ActivityCreditCompletedCancel)getContext()).finish();
			break;
		case 9:
			((ActivitySettings)getContext()).finish();
			break;
		case 10:
			((ActivitySettingsDeleteShopInfo)getContext()).finish();
			break;
		case 11:
			((ActivitySettingsDownloadShop)getContext()).finish();
			break;
		case 12:
			((ActivitySettingsGetShopInfo)getContext()).finish();
			break;
		case 13:
			((ActivitySettingsIntegrityCheck)getContext()).finish();
			break;
			}
		}

		return version;

	}

	/**
	 * cancel wait until ic operation over
	 */
	public void cancelIcWaiting()
	{
		Logger.debug(logTag, "===> Cancel IC Waiting Status");
		MainActivity.cardReader.cancelIcWaitingStatus();
	}
	
	/**
	 * remove history from db
	 */
	public void removeHistory(int pos) {

        try {
            // Deletes by the table's id column; an id with no row changes nothing.
            String removeQuery = "delete from IntegrityHistory where id = " + pos + ";";
            database.execSQL(removeQuery);
        } catch (SQLiteException e) {
			Logger.error(logTag, "removeData : "+e.toString());
        }
    }
	
	 /**
     * sleep
     */
    public void sleepMillis(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException ie)
        {
			Logger.error(logTag, "sbinSleep : "+ie.toString());
        }
    }



	@Override
	public void onDataOccurred(final DataEvent dEvent)
	{
		// Work runs on a new thread, so readStatus does not block the driver's callback thread.
		// Only data status 11 is acted on.
		Thread dataOccurredThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (dEvent.getStatus() == 11) {
					try {
						byte[] statusReply = smartCard.readStatus();

						if (statusReply != null) {
							// The status reply is expected to hold at least seven bytes. Bytes 4
							// to 6 reading "INS" mark a card as inserted; any other reply marks it
							// removed. Either way message 1011 is dispatched.
							if (statusReply[4] == 'I' && statusReply[5] == 'N' && statusReply[6] == 'S')
								MainActivity.printer.setCardInserted(true);
							else
								MainActivity.printer.setCardInserted(false);
							Message msg = new Message();

							msg.what = 1011;
							dispatchMessage(msg);
						}
					} catch (ProtocolException e) {
						Logger.error(logTag, "dataOccurred : " + dEvent.toString());
					}
				}
			}
		});
		dataOccurredThread.start();
	}
	
	@Override
	public void onCardEvent(CardEvent cEvent) 
	{ 	
		// Only card status 0x33 is handled. It is sent as message 1013 to the approval or cancel
		// handler, chosen by MainActivity.serviceType, and is dropped if that handler is not set.
		if ( cEvent.getStatus() != 0x33)
			return;

		if(MainActivity.serviceType.equals("SERVICE_TYPE_CARD_APPROVAL"))
		{
			if(cardApprovalHandler == null) 
				return;
			cardApprovalHandler.obtainMessage(1013).sendToTarget();
		}
		else if(MainActivity.serviceType.equals("SERVICE_TYPE_CARD_CANCELATION"))
		{
			if(cardCancelHandler == null) 
				return;
			cardCancelHandler.obtainMessage(1013).sendToTarget();
		}
	}
	
	@Override
	public void onErrorStatus(final ErrorEvent eEvent) 
	{
		Thread errorUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.info(logTag, "Error status : " + describeErrorStatus(eEvent.getErrorCode()));
				// The shutdown depends on the text from describeErrorStatus, so changing the
				// "Power off" string there stops error 2004 from closing the printer.
				if (describeErrorStatus(eEvent.getErrorCode()).equals("Power off"))
					closePrinter();
				// Set for every error code, after any close, and only cleared by
				// controlTransaction(true).
				errorOccurred = true;
			}
		});
		errorUpdateThread.start();
	}
	
	@Override
	public void onOutputComplete(OutputCompleteEvent outputCompleteEvent) 
	{
		Thread outputCompleteThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.info(logTag, "OutputCompleteEvent");
				// Polled through getOutputComplete; cleared when the next transaction starts.
				outputComplete = true;
			}
		});
		outputCompleteThread.start();
	}

	@Override
	public void onStatusUpdate(StatusEvent paramStatusEvent) 
	{
		((StatusListener)context).onStatusUpdate(paramStatusEvent);
	}
	
	public void setPrinter(PrinterDevice paramPrinterDevice)
	{
		this.printer = paramPrinterDevice;
	}

	public void setSmartCard(SmartCard card)
	{
		this.smartCard = card;
	}


	/**
	 * set context
	 */
    public void setContext(Context context)
    {
        this.context = context;
    }


	public void setMainHandler(Handler handler)
	{
		this.mainHandler = handler;
	}

	/**
	 * State 5 goes to the card approval handler, 6 to card cancel, 0 to main, 2 to status and 1 to
	 * print. Any other state, including the initial -1, drops the message silently.
	 */
	public void dispatchMessage(Message message)
	{
		Handler target;

		switch (getState())
		{
			case 5:
				target = getCardApprovalHandler();
				break;
			case 6:
				target = getCardCancelHandler();
				break;
			case 0:
				target = getMainHandler();
				break;
			case 2:
				target = getStatusHandler();
				break;
			case 1:
				target = getPrintHandler();
				break;
			default:
				return ;
		}

		// The message is queued on the handler's own thread, so callers on driver or worker
		// threads never touch the UI directly.
		target.sendMessage(message);
	}
	

	/**
	 * insert history data to db
	 */
    public void insertData(IntegrityItem newData) {


        try {
            // The id column gets NULL, and Date and Value are bound as parameters in that order.
            String insertQuery = "insert into " + historyTableName + " values(NULL, ?, ?);";
            database.execSQL(insertQuery, new Object[]{newData.getDate(), newData.getValue()});
        } catch (SQLiteException e) {
			Logger.error(logTag, "insertData : "+e.toString());
        }
    }

	/**
	 * update history data via db
	 */
    public void updateData(IntegrityItem newData, int pos) {
        try {
            // Date and Value are bound as parameters; the row is picked by id.
            String updateQuery = "update " + historyTableName + " set Date = ?, Value = ? where id = " + pos + ";";
            database.execSQL(updateQuery, new Object[]{newData.getDate(), newData.getValue()});
        } catch (SQLiteException e) {
			Logger.error(logTag, "updateData : "+e.toString());
        }
    }

    /**
     * to control print transaction
     * start or end transaction
     */
    public void controlTransaction(Boolean isStart)
    {
        try {
            if(isStart)
            {
				// Both flags are cleared before the transaction opens, so an output-complete or
				// error event from an earlier job is not read as belonging to this one.
				errorOccurred = false;
                outputComplete = false;

                printer.setAsyncMode(true);
                printer.transactionPrint(2, 11); // start transaction
                printer.addOutputCompleteListener(this);
				printer.addErrorListener(this);
            }
            else
            {
                printer.transactionPrint(2, 12); // end transaction
            }
        }
        catch(Exception e)
        {
			Logger.error(logTag, "transactionControl : "+e.toString());
        }
    }

    /**
     * insert package name if it is not stored yet
     */
    public void insertPackageName(String packageName){

        if(database!=null) {
            try {
                String checkQuery = "select Name from PACKAGE_NAME WHERE Name = ?;";
                // The name is inserted only when no row already has it, so repeated calls leave a
                // single row. The third column is stored as an empty string.
                Cursor cursor = database.rawQuery(checkQuery, new String[]{String.valueOf(packageName)});
                if (cursor.getCount() == 0) {
                    String insertQuery = "insert into PACKAGE_NAME values(NULL, ?, '');";
                    database.execSQL(insertQuery, new Object[]{String.valueOf(packageName)});
                }
                cursor.close();
            } catch (SQLiteException e) {
				Logger.error(logTag, "insertPacketName : "+e.toString());
            }
        }
    }


	/**
	 * request data from card
	 */
    @SuppressLint("SimpleDateFormat")
    public void requestCardData(String amount, int options)
    {
		Logger.debug(logTag, "[S] requestCardData : "+amount+" = "+options);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    	Date date = new Date();
    	String time = sdf.format(date);
    	byte[] response = new byte[2048];

    	// The code is cleared first, so only a failure from this request can leave a value for
    	// requestFallback.
    	cardErrorCode = 0;
    	MainActivity.printer.setInFallback(true);

		int status = MainActivity.cardReader.requestIcData(time, amount, options, response);
    	Message message = new Message();
    	message.what = 1000;

    	// 4105: card reading was canceled
    	if (status == 4105)
    	{
    		Logger.debug(logTag, "Cancel card reading");
    		return;
    	}
		else if(status == 0)
		{

			// A response starting "IC" succeeds with the buffer. Otherwise the byte at offset 33
			// is used as a further offset from 33: if response[33] is 5, response[38] is checked,
			// and '2' or '6' there gives arg1 4 with no buffer. Any other value also succeeds with
			// the buffer.
			if (response[0] == 'I' && response[1] == 'C')
			{
				message.arg1 = 1;
				message.obj = response;
			} else if (response[response[33] + 33] == '2' || response[response[33] + 33] == '6')
				message.arg1 = 4;
			else {
				message.arg1 = 1;
				message.obj = response;
			}
		}
		else if (status == 13360 ||
				 status == 13616) {
			// These two statuses give arg1 -1 without storing a card error code.
			message.arg1 = -1;
		}
		else if (status == 12337 ||
				 status == 12338 ||
				 status == 12339 ||
				 status == 12340 ||
				 status == 12341 ||
				 status == 12342 ||
				 status == 12343) {
			// The code is kept so that a following requestFallback can pass it back to the reader.
			cardErrorCode = status;
			message.arg1 = 3;
		}
		else if (status == 13104 ||
				 status == 13105 ||
				 status == 13106) {
			cardErrorCode = status;
			// Stored as well, but reported with arg1 10 instead of 3; any status not listed gives
			// arg1 2.
			message.arg1 = 10;
		}
		else
			message.arg1 = 2;

		Logger.debug(logTag, "[E] requestCardData : "+status);
		dispatchMessage(message);
    }

	/**
	 * print top logo
	 */
    public void printTopLogo(String filePath, String align) {
    	// Four bytes are packed into one int. ByteBuffer reads big-endian by default, so 0x02
    	// becomes the most significant byte of the value passed to printBitmap.
    	ByteBuffer buffer  = ByteBuffer.allocate(4);
    	buffer.put((byte)0x02);
    	buffer.put((byte)'P');
    	buffer.put((byte)0x00);
    	buffer.put((byte)0x00);

    	int alignValue = -1;

    	// "right" maps to -3 and "center" to -2; any other string, including "left", keeps -1.
    	if (align.equals("right"))
    		alignValue = -3;
    	else if (align.equals("center"))
    		alignValue = -2;

		try
		{
			// The logo is printed at width 500 and followed by two blank lines. A protocol failure
			// is logged and the rest of the receipt continues.
			printer.printBitmap(buffer.getInt(0), filePath, 500, alignValue);
			printer.printNormal(2, "\n\n");
		} catch (ProtocolException e)
		{
			Logger.error(logTag, "printTopLogo : "+e.toString());
		}
	}

	/**
	 * print body
	 */
	public void printContents(ArrayList<PrintCommandList.PrintCommand> printCommandList) {

		// Type 0 prints text, type 1 an image and type 2 a barcode. A failed command is logged and
		// the loop moves on to the next.
		for (PrintCommandList.PrintCommand printCommand : printCommandList) {
			try {
				if (printCommand.type == 0) {
					printer.printNormal(2, printCommand.text+"\n");
				} else if (printCommand.type == 1) {
					printer.printImage(2, printCommand.imagePath, printCommand.width, printCommand.alignment, printCommand.brightness, printCommand.dither, printCommand.compress);
				} else if (printCommand.type == 2) {
					printer.printBarCode(2, printCommand.text, printCommand.barcodeType, printCommand.height, printCommand.width, printCommand.alignment, printCommand.hri);
				}
			} catch (ProtocolException e) {
				Logger.error(logTag, "printContents : "+e.toString());
			}
		}
	}
 
	public void setWaiting(boolean which)
    {
        this.waiting = which;
    }
	
	
	/**
	 * With isCompleted true no transaction is opened here, so the caller must wrap the call, as
	 * printReceiptCopies does. With false, this method opens and ends its own transaction and
	 * starts with the shop header.
	 */
	public void printReceipt(boolean isCompleted,
							 boolean isCard,
							 boolean isApproval,
							 String amount,
							 boolean isRefund,
							 boolean isPrintLine,
							 boolean isSign){
		try{

			// Completed receipts never include the shop header, because customer is passed as
			// false to buildReceipt.
			if (isCompleted) {
                if(isCard)
                {
					String amountLines = buildReceipt(amount, isRefund, false);
					String cardSlip = buildCardSlip(isSign);
					printer.printNormal(2, PrinterCommand.ESC_PIPE+"N" +amountLines +cardSlip);
					if(isPrintLine){
						printLine(MainActivity.statusStore.getPrintLine1());
						// Clearing the flag after printing the extra line keeps the check after
						// the branches from printing it a second time on card receipts.
						isPrintLine = false;
					}

					// With no signature image, three blank lines end the slip instead.
					if(isSign)
						printSignature(MainActivity.shopDownloader.getSignImagePath());
					else
						printer.printNormal(2, "\n\n\n");
                }
                else if(isApproval)
                {
                	String amountLines = buildReceipt(amount, isRefund, false);
                    String approvalLines = buildApprovalReceipt();
					printer.printNormal(2,PrinterCommand.ESC_PIPE+"N" +amountLines+approvalLines);
					printer.printNormal(2, "\n");
                }
                else{
                	String amountLines = buildReceipt(amount, isRefund, false);
                    printer.printNormal(2, PrinterCommand.ESC_PIPE+"N" +amountLines);
					printer.printNormal(2, "\n");
				}

				if(isPrintLine) {
					printLine(MainActivity.statusStore.getPrintLine1());
				}
			} else {

				// When both isCard and isApproval are false, this branch prints nothing between
				// the start and the end of the transaction.
				controlTransaction(true);

				if(isCard)
				{

					String amountLines = buildReceipt(amount, isRefund, true);
					String cardSlip = buildCardSlip(isSign);
					printer.printNormal(2, PrinterCommand.ESC_PIPE+"N" + amountLines + cardSlip);
					if(isSign)
						printSignature(MainActivity.shopDownloader.getSignImagePath());
					else
						printer.printNormal(2, "\n\n\n");
				}
				else if(isApproval)
				{
					String amountLines = buildReceipt(amount, isRefund, true);
					String approvalLines = buildApprovalReceipt();
					// The style reset is sent again before the approval section, since
					// buildReceipt's text may change the print mode.
					printer.printNormal(2, PrinterCommand.ESC_PIPE+"N" + amountLines + PrinterCommand.ESC_PIPE+"N" + approvalLines);
					printer.printNormal(2, "\n\n\n");
				}

				controlTransaction(false);
			}

			String.format("Memory Clear"); 
			String.format("Memory Clear");
			String.format("Memory Clear"); 
			Runtime.getRuntime().gc();
		}
		catch(ProtocolException e)
		{
			Logger.error(logTag, "printReceipt : "+e.toString());
		}
    }

	public void printReceiptCopies(boolean isPrintTopLogo,
								   boolean isPrintBottomLogo,
								   boolean isInsertPackageName,
								   boolean isPrintBody,
								   boolean isPrintLine,
								   boolean isSign,
								   int copies,
								   int printCount){
		// One transaction covers every copy, because printReceipt is called with isCompleted true
		// and opens none of its own.
		controlTransaction(true);

		// Digital signing counts as on only when the stored value is exactly "YES", upper case.
		boolean isDigitalSign = (MainActivity.statusStore.getDigitalSign().length() > 0 &&
				MainActivity.statusStore.getDigitalSign().equals("YES"));


		for (int i = 0; i < copies; i++) {

			// A cutting line comes before every copy after the first, so N copies get N-1 cuts.
			if (i >= 1) {
				printCuttingLine(printCount);
			}

			// Copy labels print only for exactly two copies: the first copy gets the (고객용) label
			// and the second the (가맹점용) label.
			if (copies == 2) {
				String copyLabel = "";
				
				if (i > 0){
					copyLabel = PrinterCommand.ESC_PIPE+"N"+PrinterCommand.ESC_PIPE+"rA(가맹점용)\r\n"; 
				}
				else{
					copyLabel = PrinterCommand.ESC_PIPE+"N"+PrinterCommand.ESC_PIPE+"rA(고객용)\r\n";
				}

				try {
					printer.printNormal(2, copyLabel);
				}
				catch (ProtocolException e)
				{
					Logger.error(logTag,"printCustomReceipt : "+e.toString());
				}
			}

			if (isPrintTopLogo) {
				printTopLogo(MainActivity.statusStore.getPrintTopLogoContents(), MainActivity.statusStore.getPrintTopLogoAlignment());
			}


			if (isInsertPackageName) {
				insertPackageName(MainActivity.statusStore.getResultForPackageName());
			}

			if (isPrintBody) {
				String totalAmount = MainActivity.statusStore.getAmount();

				// Type 0 prints a card receipt. A signature block is printed on the first copy, or
				// on every copy when digital signing is on. Type 1 prints a refunded card receipt
				// using the cancel amount and no signature. Types 2 and 3 print approval receipts,
				// 3 as a refund. Any other type prints no body.
				if (transactionType == 0) {
					if (i >= 1 && !isDigitalSign)
						printReceipt(true, true, false, totalAmount, false, isPrintLine, false);
					else
						printReceipt(true, true, false, totalAmount, false, isPrintLine, isSign);
				} else if (transactionType == 1) {
					totalAmount = MainActivity.statusStore.getAmountCancel();
					printReceipt(true, true, false, totalAmount, true, isPrintLine, false);
				} else if (transactionType == 2) {
					printReceipt(true, false, true, totalAmount, false, isPrintLine, false);
				} else if (transactionType == 3) {
					printReceipt(true, false, true, totalAmount, true, isPrintLine, false);
				}
			}

			if (isPrintBottomLogo) {
				printBottomLogo(MainActivity.statusStore.getPrintBottomLogoContents(), MainActivity.statusStore.getPrintBottomLogoAlignment());
				// After each bottom logo the thread sleeps for one second before moving to the
				// next copy.
				sleepMillis(1000);
			}
		}

		controlTransaction(false);
	}

	/**
	 * check whether package name existed.
	 */
    public boolean checkPackageName()
    {
        boolean checkPass = true;
        if(database!=null) {
            try {
                String Query = "select * from PACKAGE_NAME;";
                Cursor cursor = database.rawQuery(Query, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Column 1 holds the name. The first stored package that has a launch intent
                    // is remembered and ends the search with false. An empty table, no match or a
                    // query error returns true.
                    if(appContext.getPackageManager().getLaunchIntentForPackage(cursor.getString(1)) != null) {
                        // package exist
                        lastPackageName = cursor.getString(1);
                        checkPass = false;
                        break;
                    }
                    cursor.moveToNext();
                }
                cursor.close();

            } catch (SQLiteException e) {
				Logger.error(logTag,"checkPackageName : "+e.toString());
            }
        }
        return checkPass;
    }

	/**
	 * query all data from db
	 */
	public ArrayList<IntegrityItem> selectHistory(){

        // Columns 1 and 2 are read as Date and Value, skipping the id. A query error is logged,
        // and whatever was read before it is returned.
        ArrayList<IntegrityItem> retList = new ArrayList<IntegrityItem>();
        try {
            Cursor cursor = database.rawQuery("select * from " + historyTableName + ";", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                retList.add(new IntegrityItem(cursor.getString(1), cursor.getString(2)));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException e) {
			Logger.error(logTag, "selectAll : "+e.toString());
        }

        return retList;

    }

    public void setState(int state)
    {
        this.state = state;
    }

	/**
	 * set card approval handler
	 */
    public void setCardApprovalHandler(Handler handler)
    {
       this.cardApprovalHandler = handler;
    }

    public void deletePackageName(String packageName){

        if(database!=null) {
            try {
                String checkQuery = "select Name from PACKAGE_NAME WHERE Name = ?;";
                Cursor cursor = database.rawQuery(checkQuery, new String[]{String.valueOf(packageName)});
                // The delete runs only after a lookup finds the name; a name that is not stored
                // changes nothing.
                if (cursor.getCount() > 0) {
                    String insertQuery = "delete from PACKAGE_NAME WHERE Name = ?;";
                    database.execSQL(insertQuery, new Object[]{String.valueOf(packageName)});
                }
                cursor.close();
            } catch (SQLiteException e) {
				Logger.error(logTag,"deletePacketName : "+e.toString());
            }
        }
    }

	@SuppressLint("SimpleDateFormat")
	public void requestMsCardData(String amount, int options)
	{
		// Uses the same reader call as requestCardData but accepts only responses starting "MS".
		// Any other success gives arg1 9, two statuses give -1, the rest give 2, and no card error
		// code is stored.
		Logger.debug(logTag, "[S] requestCardDataForMs : "+amount+" = "+options);
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date();
		String time = sdf.format(date);
		byte[] response = new byte[2048];

		cardErrorCode = 0;
		MainActivity.printer.setInFallback(true);

		int status = MainActivity.cardReader.requestIcData(time, amount, options, response);
		Message message = new Message();
		message.what = 1000;

		// 4105: card reading was canceled
		if (status == 4105)
		{
			Logger.debug(logTag, "Cancel card reading");
			return;
		}
		else if(status == 0)
		{
			if (response[0] == 'M' && response[1] == 'S')
			{
				message.arg1 = 1;
				message.obj = response;
			}
			else
				message.arg1 = 9;
		}
		else if(status == 13360
				|| status == 13616)
			message.arg1 = -1;
		else
			message.arg1 = 2;

		Logger.debug(logTag, "[E] requestCardDataForMs : "+status);
		dispatchMessage(message);
	}


    /**
     * print bottom logo
     */
    public void printBottomLogo(String filePath, String align){

		// Built the same way as printTopLogo, with the same 500 width and alignment mapping.
		ByteBuffer buffer  = ByteBuffer.allocate(4);
		buffer.put((byte)0x02);
		buffer.put((byte)'P');
		buffer.put((byte)0x00);
		buffer.put((byte)0x00);

    	int alignValue = -1;

    	if (align.equals("right"))
			alignValue = -3;
		else if (align.equals("center"))
			alignValue = -2;

		try
		{
			printer.printBitmap(buffer.getInt(0), filePath, 500, alignValue);
			printer.printNormal(2, "\n\n");
		} catch (ProtocolException e) {
			Logger.error(logTag, "printBottomLogo : "+e.toString());
		}
	}
    
    public void setInFallback(boolean which)
    {
        this.inFallback = which;
    }

    public String getLastPackageName()
    {
        return this.lastPackageName;
    }

	public void printCuttingLine(int cuttingLine)
	{
		String lineArg = "";
		try {
			// Two blank lines come first, then the centered cutting-line label, then the cut
			// command.
			printer.printNormal(2, "\n\n");

			lineArg = PrinterCommand.ESC_PIPE+"N"+PrinterCommand.ESC_PIPE+"cA----  절  취  선 ----\r\n";
			String cutArg;
			// A negative value uses the plain cut command. Otherwise the low byte of cuttingLine
			// and a zero byte follow the CUT_PAPER_AFTER command, so values above 255 wrap around.
			if(cuttingLine<0) {
				cutArg = "" + PrinterCommand.CUT_PAPER;
			}
			else {
				byte[] cb = new byte[2];
				cb[0] = (byte)cuttingLine;
				cb[1] = 0;
				String sCutCmd = new String(cb);
				cutArg = PrinterCommand.CUT_PAPER_AFTER + sCutCmd;
			}
			printer.printNormal(2, lineArg+"\n"+cutArg+"\r\n\r\n");
		}
		catch (ProtocolException e)
		{
			Logger.error(logTag,"printCuttingLine : "+e.toString());
		}
	}

	public void setCardCancelHandler(Handler handler)
	{
		this.cardCancelHandler = handler;
	}

	public void open(String dev)
	{
		try {

			// opened is cleared first and set to true again only after the device-information
			// check returns 0.
			setOpened(false);
			
			// getPrinter creates the device and registers the status and card listeners only on
			// first use. Both devices are opened with a 5000 ms timeout.
			printer = getPrinter();
			printer.setContext(appContext);
			printer.open(dev, 5000);
			printer.setDeviceEnabled(true);

			// register listener
			smartCard = getSmartCard();
			smartCard.setContext(appContext);
			smartCard.open(5000);
			smartCard.setDeviceEnabled(true);
			smartCard.addDataListener(this);
			// A nonzero result from the reader's device-information request counts as failure even
			// though both opens succeeded.
			int flag = requestDeviceInfo();

			if (flag == 0) {
				setOpened(true);
				// A new polling thread is created on every successful open and is given the
				// channel passed to the constructor.
				pollingThread = new IntegrityCheckThread(this, callback);
				pollingThread.setRunning(true);
				pollingThread.start();
				Toast.makeText(context, context.getResources().getString(R.string.msg_complete_connection), Toast.LENGTH_LONG).show();
			}
			else {
				// closeSmartCard must run before closePrinter, because closePrinter nulls
				// smartCard and a later closeSmartCard would then skip the close.
				closeSmartCard();
				closePrinter();
				Toast.makeText(context, context.getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
				MainActivity.dismissProgressDialog();
			}
			
		} catch (ProtocolException e)
		{
			Logger.error(logTag, "open : "+e.toString());
			closeSmartCard();
			closePrinter();
			Toast.makeText(context, context.getResources().getString(R.string.msg_check_printer_status), Toast.LENGTH_LONG).show();
			MainActivity.dismissProgressDialog();
		}
	}
	
	public void setPrinterBusy(boolean printerBusy)
	{
	    this.printerBusy = printerBusy;
	}
	
	public void releaseResources()
	{
		// Clears the shared reader, response and status stores, so the build methods above cannot
		// be used again until new data is loaded.
		MainActivity.cardReader.clearState();
		MainActivity.approvalResponse.clearState();
		MainActivity.statusStore.clearAll();
		MainActivity.statusStore.clearPrintFields();
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	public void setPrintHandler(Handler handler)
	{
	    this.printHandler = handler;
	}
	
	public void printSignature(String filePath)
	{
		// Same packing as the logo buffers except for the third byte, 0x01.
		ByteBuffer buffer  = ByteBuffer.allocate(4);
		buffer.put((byte)0x02);
		buffer.put((byte)'P');
		buffer.put((byte)0x01);
		buffer.put((byte)0x00);

		try {
			String digitalSign;

			// When status data is loaded, the signature setting comes from statusStore and must
			// read "YES". Otherwise it comes from stored shop info and must read "TRUE". Both are
			// compared in upper case.
			if (MainActivity.statusStore.isDataLoaded()) {
				digitalSign = MainActivity.statusStore.getDigitalSign().toUpperCase();
				if (digitalSign.equals("YES")) {
					File fileTmp = new File(filePath);
					// With digital signing on but no image file, neither the label nor an image is
					// printed, only three blank lines.
					if (fileTmp.exists()) {
						printer.printNormal(2, "서명(SIGNATURE)\n");
						printer.printBitmap(buffer.getInt(0), filePath, 300, -2);
					}
					printer.printNormal(2, "\n\n\n");
				} else {
					// With digital signing off, the label is followed by seven blank lines.
					printer.printNormal(2, "서명(SIGNATURE)\n");
					printer.printNormal(2, "\n\n\n\n\n\n\n");
				}
			} else {
				digitalSign = ShopInfoStore.loadDigitalSign(MainActivity.printer.database).toUpperCase();
				if (digitalSign.equals("TRUE")) {
					File fileTmp = new File(filePath);
					if (fileTmp.exists()) {
						printer.printNormal(2, "서명(SIGNATURE)\n");
						printer.printBitmap(buffer.getInt(0), filePath, 300, -2);
					}
					printer.printNormal(2, "\n\n\n");
				} else {
					printer.printNormal(2, "서명(SIGNATURE)\n");
					printer.printNormal(2, "\n\n\n\n\n\n\n");
				}
			}
		} catch (ProtocolException e)
		{
			Logger.error(logTag, "printSign : "+e.toString());
		}
	}
	
	public void setCardInserted(boolean enable)
	{
		Logger.debug(logTag, "----> Card "+(enable ? "Insertion" : "Removal"));
		cardInserted = enable;
	}
	
	public void setStatusHandler(Handler handler)
	{
	    statusHandler = handler;
	}
	
	public void printNormal(String contents)
	{
		try {
			printer.printNormal(2, contents+"\n");
		} catch (ProtocolException e) {
			Logger.error(logTag,"printNormal : "+e.toString());
		}
	}
	
	public void setOpened(boolean opened)
	{
		this.opened = opened;
	}

	public boolean getWaiting()
    {
        return waiting;
    }

	public int getHistoryCount()
    {
        return historyList.size();
    }

	public void setResponseHandler(Handler handler)
	{
		this.responseHandler = handler;
	}
	
   /**
    * Same output as printNormal; only the logged tag differs.
    */
   public void printLine(String contents)
    {
        try {
			printer.printNormal(2, contents + "\n");
        } catch (ProtocolException e) {
            Logger.error(logTag, "printContents : " + e.toString());
        }
    }

	public boolean getInFallback()
	{
		return inFallback;
	}

	public boolean getPrinterBusy()
	{
		return printerBusy;
	}

	public Context getContext()
	{
		return context;
	}

	public int getState()
	{
	    return state;
	}

	public Handler getMainHandler()
	{
		return mainHandler;
	}

	public Handler getCardApprovalHandler()
	{
	    return cardApprovalHandler;
	}

	public Handler getCardCancelHandler()
	{
		return cardCancelHandler;
	}

	public Handler getPrintHandler()
	{
		return printHandler;
	}

	public Handler getStatusHandler()
	{
		return statusHandler;
	}
	
	public Handler getApprovalHandler()
	{
	    return cardApprovalHandler;
	}

    public PrinterDevice getPrinter()
	{
		// Listeners are added only when the device is created here. A device passed in through
		// setPrinter gets no status or card listener from this class.
		if(printer == null)
		{
			printer = new PrinterDevice();
			setPrinter(printer);
			
			printer.addStatusUpdateListener(this);
			printer.addCardListener(this);
		}
        return printer;
    }

	public SmartCard getSmartCard()
	{
		// Lazily created, like the printer. closePrinter clears the reference, so the next open
		// creates a fresh SmartCard.
		if (smartCard == null)
		{
			smartCard = new SmartCard();
			setSmartCard(smartCard);
		}
		return smartCard;
	}
	
	public Boolean getOutputComplete()
	{
	    return outputComplete;
	}
	
	public Boolean getErrorOccurred()
	{
		return errorOccurred;
	}
	
	public boolean getCardInserted()
	{
		return cardInserted;
	}

    public void closeSmartCard()
	{
		try {
			if (smartCard != null)
				smartCard.close();

			// The progress dialog is dismissed whether or not a card device exists, but not when
			// close throws.
			MainActivity.dismissProgressDialog();
		} catch (ProtocolException e) {
			Logger.error(logTag,"closeSmartCard : "+e.toString());
		}
	}

    public void closePrinter()
	{
		try {
			setOpened(false);

			if (pollingThread != null)
				pollingThread.setRunning(false);

			// Only the reference is dropped; the card device is closed by closeSmartCard. Stopping
			// the polling thread depends on it checking the running flag.
			smartCard = null;
			printer.close();
			MainActivity.dismissProgressDialog();
		} catch (ProtocolException e) {
			Logger.error(logTag, "close : "+e.toString());
		}
    }

    public boolean getOpened()
	{
		return opened;
    }

	public void requestBatteryCheck() 
	{
		try {
			Logger.debug(logTag, "[S] requestIntegrityBatteryCheck");
			// Sends direct command 2 with no data; the result is not read, and failures are only
			// logged.
			printer.directIO(2, null, null);
		} catch (ProtocolException e) {
			Logger.error(logTag,"requestIntegrityBatteryCheck : "+e.toString());
		}
		Logger.debug(logTag, "[E] requestIntegrityBatteryCheck");	
	}

	/**
	 * request device information
	 */
	public int requestDeviceInfo()
	{
		int ret;
		Logger.debug(logTag, "[S] requestDeviceInformation");
		// Returns the reader's result unchanged. open treats 0 as success and anything else as
		// failure.
		ret = MainActivity.cardReader.requestDeviceInformation();
		Logger.debug(logTag, "[E] requestDeviceInformation : "+ret);
		return ret;
	}

	/**
	 * Turns a status code into display text; any code not listed gives "Unknown".
	 */
	public static String describeStatus(int status)
	{
		switch (status)
		{
			case 29: return "Integrity error";
			case 1001: return "Printer Idle";
			case 2001: return "Power on";
			case 2004: return "Power off";
			case 24: return "Receipt Paper Empty";
			case 25: return "Receipt Paper Near Empty";
			case 11: return "Cover Open";
			case 12: return "Cover OK";
			case 26: return "Receipt Paper OK";
			default: return "Unknown";
		}
	}

	/**
	 * onErrorStatus matches the returned text, so "Power off" for 2004 must stay as written for
	 * the shutdown to work.
	 */
	private static String describeErrorStatus(int status)
	{
		switch (status)
		{
			case 201: return "Cover open";
			case 203: return "Paper empty";
			case 2004: return "Power off";
			default: return "Unknown";
		}
	}
}
