/*
 * Builds, when the class is initialized, thirteen int arrays that turn the selector-case constants
 * of Event, Command, Migrated, Response and its seven nested types, Request and Directive into
 * small consecutive numbers. One static block fills them in a fixed order. For each enum it loads
 * the enum, sizes the array to the number of constants listed, then writes 1 to n into slots 0 to
 * n-1, with one guarded step per constant. The arrays share no state with each other, and the
 * static block is the only code here that writes them. A constant that cannot be resolved leaves
 * its slot at 0 and does not stop initialization.
 */
package com.belsavia.idq;

// Lookup tables that map the selector cases of the api messages to switch labels.
public class ApiSwitchMaps {
    /**
     * Slot i holds i+1 for the i-th Event case listed in the static block, so STARTED reads 1 and
     * SELECTOR_NOT_SET reads 4. A slot that still holds 0 was never written.
     */
    public static final int[] $SwitchMap$com$belsavia$idq$api$Event$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Command$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Migrated$SelectorCase;
    /**
     * Eight slots whose labels follow the alphabetical listing of the Response cases, with
     * SELECTOR_NOT_SET last at 8.
     */
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Signup$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Subscribe$SelectorCase;
    /**
     * The only nested Response table with five slots rather than four.
     */
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Register$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Deregister$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Authorize$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Response$Authenticate$SelectorCase;
    /**
     * The largest table, with nine slots.
     */
    public static final int[] $SwitchMap$com$belsavia$idq$api$Request$SelectorCase;
    public static final int[] $SwitchMap$com$belsavia$idq$api$Directive$SelectorCase;

    static {
        // The JVM runs this block once, before the first use of any field, so every array is
        // complete before code outside this class can read it. Calling values() and discarding the
        // result forces the enum class to load and initialize before its constants are read. If
        // the enum class itself is absent, the error is not a NoSuchFieldError, so no catch below
        // stops it, and initialization of this class fails.
        api.Event.SelectorCase.values();
        // Four slots, one per Event case written below. A new int array starts all zero, and zero
        // is the value left in place for any case that cannot be resolved.
        $SwitchMap$com$belsavia$idq$api$Event$SelectorCase = new int[4];
        try {
            // Reading the constant is the step that can throw NoSuchFieldError, and it comes
            // before the store. So if STARTED is missing at run time, slot 0 stays 0 while the
            // later Event slots are still filled.
            api.Event.SelectorCase selectorCase = api.Event.SelectorCase.STARTED;
            $SwitchMap$com$belsavia$idq$api$Event$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Event.SelectorCase selectorCase = api.Event.SelectorCase.RESPONSE;
            $SwitchMap$com$belsavia$idq$api$Event$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Event.SelectorCase selectorCase = api.Event.SelectorCase.MIGRATED;
            $SwitchMap$com$belsavia$idq$api$Event$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Event.SelectorCase selectorCase = api.Event.SelectorCase.SELECTOR_NOT_SET;
            // SELECTOR_NOT_SET is listed last in every table, so it always takes that table's
            // highest label, here 4.
            $SwitchMap$com$belsavia$idq$api$Event$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Same pattern for Command, with three slots: DIRECTIVE gets 1, REQUEST gets 2 and
        // SELECTOR_NOT_SET gets 3.
        api.Command.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Command$SelectorCase = new int[3];
        try {
            api.Command.SelectorCase selectorCase = api.Command.SelectorCase.DIRECTIVE;
            $SwitchMap$com$belsavia$idq$api$Command$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Command.SelectorCase selectorCase = api.Command.SelectorCase.REQUEST;
            $SwitchMap$com$belsavia$idq$api$Command$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Command.SelectorCase selectorCase = api.Command.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Command$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        // Migrated also has three slots: PROFILE gets 1, FAILURE gets 2 and SELECTOR_NOT_SET gets
        // 3.
        api.Migrated.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Migrated$SelectorCase = new int[3];
        try {
            api.Migrated.SelectorCase selectorCase = api.Migrated.SelectorCase.PROFILE;
            $SwitchMap$com$belsavia$idq$api$Migrated$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Migrated.SelectorCase selectorCase = api.Migrated.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Migrated$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Migrated.SelectorCase selectorCase = api.Migrated.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Migrated$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        // The seven non-empty Response cases are listed from AUTHENTICATE to SUBSCRIBE, each one
        // step further along, so the position in this list decides the label.
        api.Response.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$SelectorCase = new int[8];
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.AUTHENTICATE;
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.AUTHORIZE;
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.DEREGISTER;
            // Worked example: DEREGISTER is the third case listed, so slot 2 receives 3.
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.NOTIFICATION;
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.REGISTER;
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.SIGNUP;
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.SUBSCRIBE;
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.SelectorCase selectorCase = api.Response.SelectorCase.SELECTOR_NOT_SET;
            // SELECTOR_NOT_SET is the eighth entry, so slot 7, the last index of the eight-slot
            // array, receives 8.
            $SwitchMap$com$belsavia$idq$api$Response$SelectorCase[7] = 8;
        } catch (NoSuchFieldError e) {}
        // Signup, Subscribe, Register, Deregister, Authorize and Authenticate each get a four-slot
        // table. In each, REJECTION is 2, FAILURE is 3 and SELECTOR_NOT_SET is 4. The first case
        // is SUCCESS in all of them except Register, which lists PROFILE instead.
        api.Response.Signup.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Signup$SelectorCase = new int[4];
        try {
            api.Response.Signup.SelectorCase selectorCase = api.Response.Signup.SelectorCase.SUCCESS;
            $SwitchMap$com$belsavia$idq$api$Response$Signup$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Signup.SelectorCase selectorCase = api.Response.Signup.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Signup$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Signup.SelectorCase selectorCase = api.Response.Signup.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Signup$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Signup.SelectorCase selectorCase = api.Response.Signup.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Signup$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Subscribe has the same three outcomes as Signup in the same order, so cases with the
        // same name get the same label in both tables: REJECTION is 2 in each.
        api.Response.Subscribe.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Subscribe$SelectorCase = new int[4];
        try {
            api.Response.Subscribe.SelectorCase selectorCase = api.Response.Subscribe.SelectorCase.SUCCESS;
            $SwitchMap$com$belsavia$idq$api$Response$Subscribe$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Subscribe.SelectorCase selectorCase = api.Response.Subscribe.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Subscribe$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Subscribe.SelectorCase selectorCase = api.Response.Subscribe.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Subscribe$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Subscribe.SelectorCase selectorCase = api.Response.Subscribe.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Subscribe$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Notification lists both ITEM and ITEMS before REJECTION and FAILURE. That pushes
        // REJECTION to 3 and FAILURE to 4, one higher than in the four-slot tables, so a label
        // taken from one table does not match the same case name in this one.
        api.Response.Notification.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase = new int[5];
        try {
            api.Response.Notification.SelectorCase selectorCase = api.Response.Notification.SelectorCase.ITEM;
            $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Notification.SelectorCase selectorCase = api.Response.Notification.SelectorCase.ITEMS;
            $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // Worked example: REJECTION is the third case listed, so slot 2 receives 3.
            api.Response.Notification.SelectorCase selectorCase = api.Response.Notification.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Notification.SelectorCase selectorCase = api.Response.Notification.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Notification.SelectorCase selectorCase = api.Response.Notification.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Notification$SelectorCase[4] = 5;
        } catch (NoSuchFieldError e) {}
        // Register puts PROFILE in the first position, so PROFILE gets label 1, the same label
        // that SUCCESS gets in the sibling tables.
        api.Response.Register.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Register$SelectorCase = new int[4];
        try {
            api.Response.Register.SelectorCase selectorCase = api.Response.Register.SelectorCase.PROFILE;
            $SwitchMap$com$belsavia$idq$api$Response$Register$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Register.SelectorCase selectorCase = api.Response.Register.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Register$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Register.SelectorCase selectorCase = api.Response.Register.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Register$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Register.SelectorCase selectorCase = api.Response.Register.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Register$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Deregister follows the common four-case order: SUCCESS 1, REJECTION 2, FAILURE 3,
        // SELECTOR_NOT_SET 4.
        api.Response.Deregister.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Deregister$SelectorCase = new int[4];
        try {
            api.Response.Deregister.SelectorCase selectorCase = api.Response.Deregister.SelectorCase.SUCCESS;
            $SwitchMap$com$belsavia$idq$api$Response$Deregister$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Deregister.SelectorCase selectorCase = api.Response.Deregister.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Deregister$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Deregister.SelectorCase selectorCase = api.Response.Deregister.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Deregister$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Deregister.SelectorCase selectorCase = api.Response.Deregister.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Deregister$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Authorize uses the same four-case order and the same labels as Deregister.
        api.Response.Authorize.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Authorize$SelectorCase = new int[4];
        try {
            api.Response.Authorize.SelectorCase selectorCase = api.Response.Authorize.SelectorCase.SUCCESS;
            $SwitchMap$com$belsavia$idq$api$Response$Authorize$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Authorize.SelectorCase selectorCase = api.Response.Authorize.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Authorize$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Authorize.SelectorCase selectorCase = api.Response.Authorize.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Authorize$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Authorize.SelectorCase selectorCase = api.Response.Authorize.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Authorize$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // Authenticate is the last four-slot table and also uses SUCCESS 1 through
        // SELECTOR_NOT_SET 4.
        api.Response.Authenticate.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Response$Authenticate$SelectorCase = new int[4];
        try {
            api.Response.Authenticate.SelectorCase selectorCase = api.Response.Authenticate.SelectorCase.SUCCESS;
            $SwitchMap$com$belsavia$idq$api$Response$Authenticate$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Authenticate.SelectorCase selectorCase = api.Response.Authenticate.SelectorCase.REJECTION;
            $SwitchMap$com$belsavia$idq$api$Response$Authenticate$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Authenticate.SelectorCase selectorCase = api.Response.Authenticate.SelectorCase.FAILURE;
            $SwitchMap$com$belsavia$idq$api$Response$Authenticate$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Response.Authenticate.SelectorCase selectorCase = api.Response.Authenticate.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Response$Authenticate$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        // The Request cases are not listed alphabetically. REGISTER comes first and gets 1, and
        // FETCHONE comes fifth and gets 5, just ahead of FETCHALL at 6. Labels here follow the
        // listing order, not the names.
        api.Request.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Request$SelectorCase = new int[9];
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.REGISTER;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.SUBSCRIBE;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.AUTHENTICATE;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.DEREGISTER;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.FETCHONE;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.FETCHALL;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.AUTHORIZE;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[6] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // SIGNUP is the eighth entry and gets 8, leaving the ninth slot for SELECTOR_NOT_SET.
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.SIGNUP;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[7] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            api.Request.SelectorCase selectorCase = api.Request.SelectorCase.SELECTOR_NOT_SET;
            $SwitchMap$com$belsavia$idq$api$Request$SelectorCase[8] = 9;
        } catch (NoSuchFieldError e) {}
        // This is the last table built. Because the static block runs top to bottom, it is filled
        // only after the twelve tables above it.
        api.Directive.SelectorCase.values();
        $SwitchMap$com$belsavia$idq$api$Directive$SelectorCase = new int[3];
        try {
            api.Directive.SelectorCase selectorCase = api.Directive.SelectorCase.INITIALIZE;
            $SwitchMap$com$belsavia$idq$api$Directive$SelectorCase[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // MIGRATION is the second case listed, so slot 1 receives 2.
            api.Directive.SelectorCase selectorCase = api.Directive.SelectorCase.MIGRATION;
            $SwitchMap$com$belsavia$idq$api$Directive$SelectorCase[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            api.Directive.SelectorCase selectorCase = api.Directive.SelectorCase.SELECTOR_NOT_SET;
            // The final store in the block. After it, every slot of every table holds either its
            // label from 1 up or the 0 left by an unresolved case.
            $SwitchMap$com$belsavia$idq$api$Directive$SelectorCase[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
