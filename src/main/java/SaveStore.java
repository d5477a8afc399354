import javax.microedition.rms.RecordStore;

/**
 * 游戏数据读写类
 */
public final class SaveStore {

    private String recordName;//读写的名字
    public RecordStore recordStore;
    
    public SaveStore(String recordName) {
        this.recordName = recordName;
        try {
            // Creates the store if it does not exist. On failure, recordStore stays null, later
            // calls print the exception and writeRecord returns false.
            recordStore = RecordStore.openRecordStore(this.recordName, true);
        } 
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }
    
    public final void close() {
        try {
            recordStore.closeRecordStore();
        } 
        catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Also reports empty when the count cannot be read, so writeRecord then tries addRecord.
     */
    public final boolean isEmpty() {
        try {
            return recordStore.getNumRecords() > 0? false:true;
        } 
        catch (Exception e) {
            System.out.println(e.toString());
        }
        return true;
    }

    
    /**
     * 写入存储记录
     * @param bs 需要写入的数据
     * @return false when the write failed, for example on a full store or one that did not open
     */
    public final boolean writeRecord(byte[] bs) {
        try {
        	if(this.isEmpty()){
                recordStore.addRecord(bs, 0, bs.length);
        	}else{
                recordStore.setRecord(1, bs, 0, bs.length);
        	}
            return true;
        } 
        catch (Exception e) {
            System.out.println(e.toString());
        }
        return false;
    }
   
    //读取存储记录
    public final byte[] readRecord() {
    	try {
            byte[] temp = recordStore.getRecord(1);
            return temp;
        } 
        catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }



}
