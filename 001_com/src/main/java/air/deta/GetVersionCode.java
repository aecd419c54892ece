package air.deta;

public class GetVersionCode {
    public static void main(String[] args) {
        // Prints only this fixed version string and reads no arguments.
        System.out.println("1.4.171");
    }
}
