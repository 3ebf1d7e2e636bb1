/*
 * Builds a map from integer transaction codes to names when constructed. It reflects over the
 * nested Stub class of the class named by the descriptor. A lookup or access failure is printed,
 * which leaves the map empty or partly filled.
 */
package aidl.transaction;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TransactionNames {

    public String descriptor;
    public HashMap<Integer, String> transactionNames = new HashMap<>();

    public TransactionNames(String descriptor) {
        this.descriptor = descriptor;
        loadTransactionNames();
    }

    // Maps each TRANSACTION_ code of the descriptor's Stub class to its name.
    public final void loadTransactionNames() {
        try {
            // The descriptor must be a binary class name, and appending "$Stub" selects its nested
            // class.
            Class internalStubClass = Class.forName(descriptor + "$Stub");
            for (Field field : internalStubClass.getDeclaredFields()) {
                if (field.getName().startsWith("TRANSACTION_")) {
                    field.setAccessible(true);
                    int id = field.getInt(internalStubClass);
                    String name = field.getName().replaceFirst("TRANSACTION_", "");
                    // Duplicate codes keep the name read last, so two fields with value 1 leave a
                    // single entry.
                    transactionNames.put(id, name);
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
