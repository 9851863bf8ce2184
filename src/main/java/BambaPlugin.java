/*
 * Connects a Netscape plugin to native code. Most methods are native declarations keyed by an int
 * id, and the four register methods are the Java side of setting up notifications. For heartbeat,
 * source heartbeat and event requests, the callback object is kept in a field, and a worker thread
 * is created once, given this plugin and started; then the native registration is made. Alarm
 * requests go straight to native code with their object. The stored objects and threads are shared
 * by every id registered on one instance.
 */
import netscape.plugin.Plugin;

public class BambaPlugin extends Plugin
{

    public String szHostName;//host name
    public int nHostPort;//socket info 

    public Heartbeat my_hbobj;//Heartbeat object		
    public Heartbeat my_srchbobj;//Source Heartbeat object

    public BVEvent my_evobj;	//BVEvent Object

    public int devicetime;
    public int offsettime;
    public int srcdevicetime;
    public int srcoffsettime;
    

    public HBThread hbthreadObj;//Heartbeat Thread object
    public SourceHBThread srchbthreadObj;//Source Heartbeat Thread object

    public EventThread evthreadObj;	//BVEvent Thread Object
    
    public native boolean play(int id);
    public native boolean rewind(int id); 
    public native boolean pause(int id);
    public native boolean stop(int id); 
    public native boolean seek(int id,int time,boolean flag); 
    public native boolean setURL(int id,String url, boolean flag,int option, int start); 
    public native boolean setvolume(int id,short vol,int op);
    public native boolean togglesocks(int id); 
    public native boolean f2x(int id);
    public native boolean movewindow(int id,int x,int y);
    public native boolean freeWindow(int id);
    
    public native int getReferenceTime(int id);
    public native int getFirstReferenceTime(int id);
    public native int getDeviceTime(int id); 
    public native int getRelativeTime(int id);

    //source heartbeat related native function -- start
    public native int getSrcReferenceTime(int id);
    public native int getSrcFirstReferenceTime(int id);
    public native int getSrcDeviceTime(int id); 
    public native int getSrcRelativeTime(int id);       
    //source heartbeat related native function -- end
    
    public native boolean getSocksHost();

    /**
     * Each call overwrites my_hbobj, so after several ids the last heartbeat object passed is the
     * one held. The thread created on the first call is reused, and true is returned whatever
     * registerHBPlugin reports.
     */
    public boolean registerHBReq( int id, int interval, Heartbeat my_hbobj)
    {
        this.my_hbobj = my_hbobj ;		
        // The thread is created and started before the native registration, so it is already
        // running when native code is asked to register this id.
        if( hbthreadObj == null )
        {
            hbthreadObj = new HBThread();
            hbthreadObj.init(this);
            hbthreadObj.start();		
        }		
        registerHBPlugin(id, interval); //Native call to register the perticular shared contained object for receiving the Heartbeat data notification only		
        return true ;
    }

    /**
     * Same steps as registerHBReq but with its own object field, thread and native call, so
     * heartbeat and source heartbeat registrations keep separate state.
     */
    public boolean registerSourceHBReq( int id, int interval, Heartbeat my_srchbobj)
    {

        this.my_srchbobj = my_srchbobj ;		
        if( srchbthreadObj == null ) {
            srchbthreadObj = new SourceHBThread();
            srchbthreadObj.init(this);
            srchbthreadObj.start();		
        }		
        registerSourceHBPlugin(id, interval);
        //Native call to register the perticular shared contained object for receiving the Source Heartbeat data notification only		

        return true;
    }

    /**
     * No object is stored and no thread is started here: the Alarm object goes to native code
     * along with the interval, and true is returned regardless of the native result.
     */
    public boolean registerAlarmReq( int id, int interval, Alarm my_alobj)
    {

        registerAlarmPlugin(id,interval,my_alobj);

        //Native call to register the perticular shared contained object for receiving the Alarm notification only		
        return true;
    }

    /**
     * Keeps the latest BVEvent object and starts the event thread only on first use; event
     * registration takes no interval.
     */
    public boolean registerEventReq( int id, BVEvent my_evobj)
    {
        this.my_evobj = my_evobj ;		
        if( evthreadObj == null ) {
            evthreadObj = new EventThread();
            evthreadObj.init(this);
            evthreadObj.start();		
        }
        registerEventPlugin(id);

        //Native call to register the perticular shared contained object for receiving the Event data notification only		
        return true;
    }

    // Native functions ///////////////////////////////////////////////////////////
    public native boolean registerHBPlugin(int id, int interval); //Native function for register
    public native boolean registerSourceHBPlugin(int id, int interval); //Native function for register
    public native boolean registerAlarmPlugin(int id,int interval, Alarm obj);
    public native boolean registerEventPlugin(int id);
    public native boolean setReferenceTime(int id,int time); 

    //source heartbeat related native function -- start
    public native boolean setSrcReferenceTime(int id,int time); 
    public native boolean setSyncSourceClock(int id, String srcId, int clock);
    //source heartbeat related native function -- end

    public boolean hbreadFlag = false ;	
    public boolean srchbreadFlag = false ;	
    public boolean alreadFlag = false ;
    public boolean evreadFlag = false ;		

    public int type; public int value; public String data;
}
