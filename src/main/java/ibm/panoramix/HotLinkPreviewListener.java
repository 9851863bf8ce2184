/*
 * Called without arguments when a viewer signals a hot-link preview.
 */
package ibm.panoramix;

public interface HotLinkPreviewListener
{
    public void pReceive();
}
