/*
 * The page's alarm object: the native side calls it once when the alarm's interval has passed.
 */
public interface Alarm
{
    public void alReceive();
}
