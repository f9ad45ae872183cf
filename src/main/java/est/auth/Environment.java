package est.auth;

public enum Environment {
    /**
     * Lists the three environments a session is created for through AuthSessionFactory.create.
     */
    TEST,
    DEV,
    PROD
}
