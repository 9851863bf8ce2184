/*
 * Receives the picked sprite's ids, index, bounding box and pixsum value.
 */
package ibm.panoramix;

public interface PickedSpriteInfoListener
{
    public void psiReceive(int cid, int sid, int index, int minx, int miny, int maxx, int maxy, int pixsum);
}
