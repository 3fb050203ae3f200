// Stand-in for a Play Framework 1.2.5 install (PlayTools' stubs/): application skeleton.
public class BasicTest {
}
