// Stand-in for the MultiME runtime: the key interface every bundled canvas implements.
package multime.misc;

public interface PublicKeys {

    public void __keyPressed(int key);

    public void __keyRepeated(int key);

    public void __keyReleased(int key);
}
