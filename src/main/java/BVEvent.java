/*
 * The page's event object: EventThread hands it each event that the native side posts.
 */
public interface BVEvent
{
    public void evReceive(int type, int value, String data);
}
