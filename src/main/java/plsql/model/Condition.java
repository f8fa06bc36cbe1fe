package plsql.model;

/** The condition of an IF branch, a loop or an exception handler (the exception names). */
public class Condition extends OMGObject {
}
