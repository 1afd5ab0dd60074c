package unnamed;

public class AppRegistrationResponse
{
    /**
     * A boxed Boolean can be null, so check it before unboxing.
     */
    @se(a = "IsAppRegistrationPossibleAtLocation")
    public Boolean appRegistrationPossible;
}
