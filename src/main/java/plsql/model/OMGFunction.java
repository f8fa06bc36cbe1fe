package plsql.model;

/** A function: a procedure with a return type. */
public class OMGFunction extends OMGProcedure {
}
