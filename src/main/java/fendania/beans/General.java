package fendania.beans;

/**
 * The one row of GENERAL: the agent, the option flags, the company's default unit groups and the
 * decimals for quantities, prices, discounts and sale prices.
 */
public class General {
    private int age;
    private String fun;
    private int agAlm, agBas, agLog, agCom, agCsm;
    private int deciCan, deciPre, deciDto, deciPV;

    public General(int age, String fun, int agAlm, int agBas, int agLog, int agCom, int agCsm,
                   int deciCan, int deciPre, int deciDto, int deciPV) {
        this.age = age;
        this.fun = fun;
        this.agAlm = agAlm;
        this.agBas = agBas;
        this.agLog = agLog;
        this.agCom = agCom;
        this.agCsm = agCsm;
        this.deciCan = deciCan;
        this.deciPre = deciPre;
        this.deciDto = deciDto;
        this.deciPV = deciPV;
    }

    public int getAge() { return age; }
    public String getFun() { return fun; }
    public int getAgAlm() { return agAlm; }
    public int getAgBas() { return agBas; }
    public int getAgLog() { return agLog; }
    public int getAgCom() { return agCom; }
    public int getAgCsm() { return agCsm; }
    public int getDeciCan() { return deciCan; }
    public int getDeciPre() { return deciPre; }
    public int getDeciDto() { return deciDto; }
    public int getDeciPV() { return deciPV; }
}
