// Stands in for com.google.firebase.database.FirebaseDatabase (firebase-database is not served by the
// registry). The app only calls FirebaseDatabase.getInstance() (app/di/ModuleDefinition.kt) and registers
// the result as a Koin singleton of this type (app/di/AppModule.kt); nothing reads or writes data.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {}

    /** The one default instance, made on first use, as the library's getInstance() returns. */
    public static synchronized FirebaseDatabase getInstance() {
        // Here getInstance() needs no FirebaseApp, unlike the library, which throws
        // IllegalStateException when no default FirebaseApp is initialized.
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }
}
