package fendania.beans;

/**
 * A row of AGENTES: the agent's code and its option text.
 */
public class Agente {
    private String VAR;

    public Agente(String VAR) {
        this.VAR = VAR;
    }

    public String getVAR() {
        return VAR;
    }
}
