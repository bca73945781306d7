/*
 * Downloads merchant details for a terminal id and business number from a VAN server, and keeps
 * the log and signature-image paths. downloadShopInfo builds a fixed request and exchanges it
 * through MessagePacker. On a successful reply it decodes fixed-offset EUC-KR fields and saves
 * them through ShopInfoStore; otherwise it hands the server's failure text to
 * MainActivity.cardReader. saveShopInfo writes the same details as a '%'-separated key=value line
 * to an ini file.
 */
package com.bixolon.icpayksn.device.link;

import android.annotation.SuppressLint;

import com.bixolon.icpayksn.MainActivity;
import com.bixolon.icpayksn.channel.PrinterChannel;
import com.bixolon.icpayksn.channel.PrinterChannelBase;
import com.bixolon.icpayksn.intentdata.ShopInfoStore;
import com.bixolon.icpayksn.logging.AppConstants;
import com.bixolon.icpayksn.logging.Logger;
import com.bixolon.icpayksn.logging.Utils;
import com.msg.codec.MessagePacker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VanShopDownloader extends PrinterChannelBase implements PrinterChannel {

    private String logTag = "VanSettings";
    private String directory = null;
    private String signImagePath = null;
    /**
     * Appended to a directory with no separator to form the sign image path.
     */
    String signImageName = "sign_image.bmp";

    //상호명
    public String businessNameCode = "1200";

    //TID 가맹점 명
    public String tidNameCode = "1300";

    //TID 가맹점 주소
    public String tidAddressCode = "1301";

    //가맹점 전화번호
    public String telNumberCode = "1302";

    // 전판서명
    public String digitalSignCode = "1303";

    /**
     * saveShopInfo writes the codes 1200 to 1303 as literals, so changing these fields does not
     * change its output.
     */
    public String extraCode = "1304";

    public String serviceCode = "3210";

    /**
     * Returned by getStatusText, which defaults it to "10" on first read; setToken and setCode
     * both replace it.
     */
    private String downloadMode = null;

    /**
     * Returns 0 after a successful save, and 0xF000 for a refused reply or a failure before the
     * exchange. A failed exchange returns the negative status of processRawMessage. An exception
     * after a successful exchange leaves the received byte count as the result.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public int downloadShopInfo(String businessNumber, String tid, boolean digitalSign) {

        int errorCode = 0xF000;

        try{

            int mode = 5;
            int port = 9562;
            int timeout = 10000;

            MessagePacker packer = new MessagePacker();
            byte[] responseTelegram = new byte[2048];

            String serverName = "203.0.113.16"; // access server ip

            // With loaded status data the test-mode flag picks the server, otherwise the debug
            // flag does; the system property van.address overrides both.
            if (MainActivity.statusStore.isDataLoaded()) {
                serverName = (MainActivity.statusStore.isTestMode()) ? "203.0.113.16" : "203.0.113.37";
            }else {
                if( AppConstants.debugMode ) serverName = "203.0.113.16";
                else serverName = "203.0.113.37";
            }
            serverName = System.getProperty("van.address", serverName); // runs and tests: 127.0.0.1

            // Body layout: STX, "DW", tid, 4 spaces, 12 spaces, business number, 25 spaces, ETX
            // and CR; tid and businessNumber go in at their full length, unpadded.
            ByteBuffer buff = ByteBuffer.allocate(2048);

            // stx
            buff.put((byte) 0x02);

            // 업무구분
            buff.put("DW".getBytes());

            //단말기번호
            buff.put(tid.getBytes());

            //식별자
            buff.put("    ".getBytes());

            // PDA Number
            buff.put("            ".getBytes());

            // BizNo
            buff.put(businessNumber.getBytes());

            // FILLER
            for(int i = 0; i < 25; i++) buff.put((byte) ' ');

            // etx + CR
            buff.put((byte) 0x03);
            buff.put((byte) 0x0D);

            // total 전문 길이
            byte[] buffTemp = new byte[buff.position()];
            ((Buffer) buff).rewind();
            // rewind sets the position to 0, so get copies exactly the bytes written, buffTemp
            // having been sized by the old position.
            buff.get(buffTemp);

            // A 10-character tid and business number give a 66-byte body, so the request starts
            // with "0066" and is 70 bytes long.
            byte[] request = new byte[buffTemp.length + 4];
            // 전문길이
            byte[] byteLength = String.format("%04d", buffTemp.length).getBytes();

            // protocol 전문길이 4byte 처리
            System.arraycopy(byteLength, 0, request, 0, 4);
            System.arraycopy(buffTemp, 0, request, 4, buffTemp.length);

            Logger.debug(logTag, "----> ShopDownload requestTelegram");
            Logger.dumpBytes("[ICPAY->VAN]", request, request.length);

            // send / response
            errorCode = packer.processRawMessage(serverName, port, mode, request, responseTelegram, timeout);

            // A non-negative result is taken as the received byte count and sizes the dump.
            if(errorCode >= 0){

                Logger.debug(logTag, "----> ShopDownload responseTelegram");
                Logger.dumpBytes("[VAN->ICPAY]", responseTelegram, errorCode);

                // response 처리
                byte resultFlag = responseTelegram[33];

                // The result flag sits at offset 33 and the fields start at 78 (34+32+6+4+1+1): a
                // 10-byte name at 78, a 50-byte TID name at 88, a 50-byte address at 138 and a
                // 15-byte phone number at 188, ending at 203.
                int tempIndex = 34 + 32 + 6 + 4 + 1 + 1;

                int position = 0;

                byte[] businessNameTemp = new byte[10];
                byte[] tidNameTemp = new byte[50];
                byte[] tidAddressTemp = new byte[50];
                byte[] telephoneNumberTemp = new byte[15];

                // 성공
                if (resultFlag == 'O') {

                    System.arraycopy(responseTelegram, (tempIndex + position), businessNameTemp, 0, businessNameTemp.length);

                    position += 10;
                    System.arraycopy(responseTelegram, (tempIndex + position), tidNameTemp, 0, tidNameTemp.length);

                    position += 50;
                    System.arraycopy(responseTelegram, (tempIndex + position), tidAddressTemp, 0, tidAddressTemp.length);

                    position += 50;
                    System.arraycopy(responseTelegram, (tempIndex + position), telephoneNumberTemp, 0, telephoneNumberTemp.length);

                    // The fixed-width fields are decoded as EUC-KR without trimming, so any
                    // padding stays in the saved strings.
                    ShopInfoStore.saveShopInfo(MainActivity.printer.database, tid, businessNumber, new String(businessNameTemp, "EUC_KR"), new String(tidNameTemp, "EUC_KR"), new String(tidAddressTemp, "EUC_KR"), new String(telephoneNumberTemp, "EUC_KR"), digitalSign);

                    Logger.debug(logTag, "Sucess shop download");
                    Logger.debug(logTag, " - TID : " + tid);
                    Logger.debug(logTag, " - Business Num : " + businessNumber);
                    Logger.debug(logTag, " - Digital Sign : " + digitalSign);
                    Logger.debug(logTag, " - Business Name : " + new String(businessNameTemp, "EUC_KR"));
                    Logger.debug(logTag, " - TID Name : " + new String(tidNameTemp, "EUC_KR"));
                    Logger.debug(logTag, " - TID Address : " + new String(tidAddressTemp, "EUC_KR"));
                    Logger.debug(logTag, " - Tel Number : " + new String(telephoneNumberTemp, "EUC_KR"));

                    errorCode = 0x0000;

                } else {
                    // 실패
                    position = 12;
                    byte[] messageBytes = new byte[32];
                    System.arraycopy(responseTelegram, 34 + position, messageBytes, 0, messageBytes.length);

                    String msg = new String(messageBytes, "EUC_KR");

                    //수신 에러 메세지
                    MainActivity.cardReader.setErrorMessage(msg);
                    Logger.debug(logTag, "Fail shop download : " + msg);
                    errorCode = 0xF000;
                }
            }

        } catch (Exception e) {
            Logger.error(logTag, "van_ShopDownload : " + e.toString());
        }
        return errorCode;
    }

    //가맹점정보 설치
    public int saveShopInfo(String payload, String customer, byte[] businessName, byte[] tidName, byte[] tidAddress, byte[] telNumber, boolean digitalSign) {

        //가맹점명+TID가맹점명+주소+전화번호+전판서명(DSC)
        String shopInfo = null;
        try {
            // Produces "1900=payload%1901=customer%1200=name%1300=...%1301=...%1302=...%1303="
            // followed by TRUE or FALSE from digitalSign and a final '%', with byte fields decoded
            // as EUC-KR.
            shopInfo = "1900=" + payload + "%" + "1901=" + customer + "%" + "1200" + "=" + new String(businessName, "EUC_KR") + "%" + "1300" + "=" + new String(tidName, "EUC_KR")+ "%"
                    + "1301" + "=" + new String(tidAddress, "EUC_KR") + "%" + "1302" + "=" + new String(telNumber, "EUC_KR") + "%" + "1303" + "=";

            if (digitalSign) {

                shopInfo += "TRUE" + "%";
            } else {

                shopInfo += "FALSE" + "%";
            }

            Logger.debug(logTag, "van_shop_downlod: " + shopInfo);
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, "setDSCVanShopInfo : " + e.toString());
        }
        // Returns the result of saveFile; the sign image path is then set to LOG_DIR plus the
        // image name.
        int result = Utils.saveFile(AppConstants.LOG_DIR + "bixolon", "ShopInfo.ini", shopInfo);


        setSignImageDirectory(AppConstants.LOG_DIR);

        return result;
    }

    @Override public byte[] encodeText(String dscType, String amountV, String install) { return null; }
    @Override public byte[] encodeChunk(int transMode, byte[] transData) { return null; }
    @Override public byte[] encodeFrame(int amountS, String amountV, String install, String orderDate) { return null; }
    @Override public byte[] encodeBlock(byte[] transData, int transMode) { return null; }

    @Override public ByteBuffer getBuffer(int offset, int length) { return null; }
    @Override public ByteBuffer getBufferView(int offset, int length) { return null; }
    @Override public byte[] getByteAt(int length) { return null; }

    /**
     * Concatenates with no separator, so directory needs a trailing one: "logs/" gives
     * "logs/sign_image.bmp".
     */
    @Override public void setSignImageDirectory(String directory) { signImagePath = directory + signImageName; }
    @Override public String getSignImageName() { return signImageName; }
    /**
     * Creates LOG and TRLOG under directory when they are not already directories, then stores
     * directory and derives the image path from it. The subfolders get a '/' added, while the
     * image path does not.
     */
    @Override public void setLogDirectory(String directory) {
        File file = new File(directory + "/LOG");

        if( !file.isDirectory() ){
            file.mkdirs();
        }
        File file01 = new File(directory + "/TRLOG");
        if(!file01.isDirectory()){
            file01.mkdirs();
        }
        this.directory = directory;
        setSignImageDirectory(directory);
    }
    @Override public String getLogDirectory() { return directory; }
    @Override public String getSignImagePath() { return signImagePath; }
    /**
     * Defaults the mode to "10" on first read, through setToken.
     */
    @Override public String getStatusText() { if(downloadMode == null) {setToken("10");} return downloadMode; }

    @Override public void setToken(String installment) { downloadMode = installment; }
    @Override public void setCode(String termId) { setToken(termId); }
}
