package fr.prineno.rcr.tallatec.solrerex;

import fr.prineno.rcr.tallatec.solver.SolverSolrerex;

/**
 * Connection of the standalone program to the native Solrerex API: the solver of
 * fr.prineno.rcr.tallatec.solver under the name the query assistant uses.
 */
public class SolrerexEnvironment extends SolverSolrerex {
}
