package unnamed;

public class AutoLoginStatus
{
    /**
     * Both fields are boxed Booleans and may be null, so check them before unboxing.
     */
    @se(a = "IsAutoLoginActive")
    public Boolean autoLoginActive;

    @se(a = "IsInternetServiceActive")
    public Boolean internetServiceActive;
}
