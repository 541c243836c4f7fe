/*
 * Holds one result with a ret code, a msg and a single DataBean of measurement values, each behind
 * a getter and setter. DataBean stores mostly doubles, ints for age, datetimes, gender, giid and
 * userid, Strings for equipmentId, gymid and gymuserid, and longs for createdate and updatedate.
 * Many doubles come in triples, named as a base value with ...max and ...min companions. No method
 * compares the values in a triple, so any range check is the caller's job. Every accessor only
 * reads or writes one field, so an unset number reads as zero.
 */
package com.selvilix.activity.adapter.entity;

public class InbodyBean {

    /**
     * Null until setData is called; getData then returns that same object, so edits to it are seen
     * by every holder.
     */
    private DataBean data;
    /**
     * msg and ret are unchecked Strings, and this class never reads them itself.
     */
    private String msg;
    private String ret;

    /**
     * Returns the stored reference, which is null if setData was never called, so callers must
     * check it before reading measurement values.
     */
    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns ret exactly as set; this class attaches no meaning to its content.
     */
    public String getRet() {
        return ret;
    }

    /**
     * Keeps the given DataBean reference without copying it, and passing null clears it.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    /**
     * One measurement record. Primitive fields start at 0 or 0.0 and Strings start at null, so a
     * value that was never set cannot be told apart from a real zero.
     */
    public static class DataBean {
        /**
         * Declared above the fields but reads the userid field that setUserid writes; the order of
         * declaration has no effect.
         */
        public int getUserid() {
            return userid;
        }

        /**
         * age is an int, so any fractional part must be dropped before calling setAge.
         */
        private int age;
        /**
         * bfmass, bfmmax and bfmmin form one base/max/min triple by name. Nothing here keeps min
         * at or below max, or the base between them.
         */
        private double bfmass;
        private double bfmmax;
        private double bfmmin;
        /**
         * Same triple pattern as bfmass. setBmi, setBmimax and setBmimin each write one field
         * only, so setting a new base leaves the old bounds in place.
         */
        private double bmi;
        private double bmimax;
        private double bmimin;
        private double bmr;
        private double bmrmax;
        private double bmrmin;
        /**
         * A long, unlike the int fields, so values above 2,147,483,647 fit; this class applies no
         * unit to it.
         */
        private long createdate;
        /**
         * Unlike createdate and updatedate, datetimes is an int, and it defaults to 0.
         */
        private int datetimes;
        /**
         * equipmentId, gymid and gymuserid start null and are stored without trimming or format
         * checks.
         */
        private String equipmentId;
        private double etypethree;
        private double fatcontrol;
        private double ffmass;
        private double ffmmax;
        private double ffmmin;
        /**
         * fscore is a plain double with no bounds fields, so any value is kept, including negative
         * values or NaN.
         */
        private double fscore;
        /**
         * gender is an int, and this class defines no set of allowed values, so any int is stored.
         */
        private int gender;
        private int giid;
        private String gymid;
        private String gymuserid;
        /**
         * height stands alone, with no max or min companion, unlike weight further down.
         */
        private double height;
        /**
         * The i-prefixed doubles from ilah through irltw, plus ith and ittw, have no bounds
         * fields; each is a bare value with its own getter and setter.
         */
        private double ilah;
        private double ilatw;
        private double illh;
        private double illtw;
        private double irah;
        private double iratw;
        private double irlh;
        private double irltw;
        private double ith;
        private double ittw;
        /**
         * The l-, psf- and sl-prefixed groups each hold five doubles ending in larm, lleg, rarm,
         * rleg and trunk. No sum across any group is computed here.
         */
        private double llarm;
        private double llleg;
        private double lrarm;
        private double lrleg;
        private double ltrunk;
        /**
         * mineral, mineralmax and mineralmin form another unchecked triple.
         */
        private double mineral;
        private double mineralmax;
        private double mineralmin;
        /**
         * musclecontrol and fatcontrol are separate doubles; nothing here derives one from the
         * other or from the mass fields.
         */
        private double musclecontrol;
        private double pbfat;
        private double pbfmax;
        private double pbfmin;
        /**
         * pbmr has no max or min partner, unlike bmr above.
         */
        private double pbmr;
        /**
         * protein, proteinmax and proteinmin form another triple, so a caller comparing protein
         * with its bounds must read all three getters.
         */
        private double protein;
        private double proteinmax;
        private double proteinmin;
        private double psflarm;
        private double psflleg;
        private double psfrarm;
        private double psfrleg;
        private double psftrunk;
        private double sllarm;
        private double sllleg;
        private double slrarm;
        private double slrleg;
        private double sltrunk;
        private double smmass;
        /**
         * smmass pairs by name with smmmax and smmmin, and all three are set separately.
         */
        private double smmmax;
        private double smmmin;
        /**
         * sthygone, sthygtwo and sthygthree are stored independently. Their declaration order
         * differs from the numbers in their names, which has no effect on behaviour.
         */
        private double sthygone;
        private double sthygthree;
        private double sthygtwo;
        /**
         * tbwater, tbwmax and tbwmin are another independent triple.
         */
        private double tbwater;
        private double tbwmax;
        private double tbwmin;
        /**
         * A long like createdate, but nothing here compares the two stamps.
         */
        private long updatedate;
        private int userid;
        /**
         * vflevel is a double, so fractional levels are kept rather than rounded.
         */
        private double vflevel;
        /**
         * weight, weightmax and weightmin, together with whratio below, complete the set of
         * triples; height above has no such bounds.
         */
        private double weight;
        private double weightmax;
        private double weightmin;
        private double whratio;
        private double whrmax;
        private double whrmin;

        /**
         * Each getter below returns its field as stored, with no conversion, rounding or default
         * substitution.
         */
        public int getAge() {
            return age;
        }

        public double getBfmass() {
            return bfmass;
        }

        public double getBfmmax() {
            return bfmmax;
        }

        public double getBfmmin() {
            return bfmmin;
        }

        public double getBmi() {
            return bmi;
        }

        public double getBmimax() {
            return bmimax;
        }

        public double getBmimin() {
            return bmimin;
        }

        public double getBmr() {
            return bmr;
        }

        public double getBmrmax() {
            return bmrmax;
        }

        public double getBmrmin() {
            return bmrmin;
        }

        /**
         * Returns the raw long; turning it into a date is left to the caller.
         */
        public long getCreatedate() {
            return createdate;
        }

        public int getDatetimes() {
            return datetimes;
        }

        public String getEquipmentId() {
            return equipmentId;
        }

        public double getEtypethree() {
            return etypethree;
        }

        public double getFatcontrol() {
            return fatcontrol;
        }

        public double getFfmass() {
            return ffmass;
        }

        public double getFfmmax() {
            return ffmmax;
        }

        public double getFfmmin() {
            return ffmmin;
        }

        public double getFscore() {
            return fscore;
        }

        public int getGender() {
            return gender;
        }

        public int getGiid() {
            return giid;
        }

        /**
         * gymid comes back null when it was never set, and so does gymuserid.
         */
        public String getGymid() {
            return gymid;
        }

        public String getGymuserid() {
            return gymuserid;
        }

        public double getHeight() {
            return height;
        }

        public double getIlah() {
            return ilah;
        }

        public double getIlatw() {
            return ilatw;
        }

        public double getIllh() {
            return illh;
        }

        public double getIlltw() {
            return illtw;
        }

        public double getIrah() {
            return irah;
        }

        public double getIratw() {
            return iratw;
        }

        public double getIrlh() {
            return irlh;
        }

        public double getIrltw() {
            return irltw;
        }

        public double getIth() {
            return ith;
        }

        public double getIttw() {
            return ittw;
        }

        public double getLlarm() {
            return llarm;
        }

        public double getLlleg() {
            return llleg;
        }

        public double getLrarm() {
            return lrarm;
        }

        public double getLrleg() {
            return lrleg;
        }

        public double getLtrunk() {
            return ltrunk;
        }

        public double getMineral() {
            return mineral;
        }

        public double getMineralmax() {
            return mineralmax;
        }

        public double getMineralmin() {
            return mineralmin;
        }

        public double getMusclecontrol() {
            return musclecontrol;
        }

        /**
         * Returns pbfat as stored; nothing in this class computes it from other fields.
         */
        public double getPbfat() {
            return pbfat;
        }

        public double getPbfmax() {
            return pbfmax;
        }

        public double getPbfmin() {
            return pbfmin;
        }

        public double getPbmr() {
            return pbmr;
        }

        public double getProtein() {
            return protein;
        }

        public double getProteinmax() {
            return proteinmax;
        }

        public double getProteinmin() {
            return proteinmin;
        }

        public double getPsflarm() {
            return psflarm;
        }

        public double getPsflleg() {
            return psflleg;
        }

        public double getPsfrarm() {
            return psfrarm;
        }

        public double getPsfrleg() {
            return psfrleg;
        }

        public double getPsftrunk() {
            return psftrunk;
        }

        public double getSllarm() {
            return sllarm;
        }

        public double getSllleg() {
            return sllleg;
        }

        public double getSlrarm() {
            return slrarm;
        }

        public double getSlrleg() {
            return slrleg;
        }

        public double getSltrunk() {
            return sltrunk;
        }

        public double getSmmass() {
            return smmass;
        }

        public double getSmmmax() {
            return smmmax;
        }

        public double getSmmmin() {
            return smmmin;
        }

        public double getSthygone() {
            return sthygone;
        }

        public double getSthygthree() {
            return sthygthree;
        }

        public double getSthygtwo() {
            return sthygtwo;
        }

        public double getTbwater() {
            return tbwater;
        }

        public double getTbwmax() {
            return tbwmax;
        }

        public double getTbwmin() {
            return tbwmin;
        }

        public long getUpdatedate() {
            return updatedate;
        }

        public double getVflevel() {
            return vflevel;
        }

        public double getWeight() {
            return weight;
        }

        public double getWeightmax() {
            return weightmax;
        }

        public double getWeightmin() {
            return weightmin;
        }

        public double getWhratio() {
            return whratio;
        }

        public double getWhrmax() {
            return whrmax;
        }

        public double getWhrmin() {
            return whrmin;
        }

        /**
         * Each setter below overwrites one field and returns nothing. Callers can set values in
         * any order, and a partial fill leaves the other fields at their defaults.
         */
        public void setAge(int age) {
            this.age = age;
        }

        public void setBfmass(double bfmass) {
            this.bfmass = bfmass;
        }

        public void setBfmmax(double bfmmax) {
            this.bfmmax = bfmmax;
        }

        public void setBfmmin(double bfmmin) {
            this.bfmmin = bfmmin;
        }

        public void setBmi(double bmi) {
            this.bmi = bmi;
        }

        public void setBmimax(double bmimax) {
            this.bmimax = bmimax;
        }

        public void setBmimin(double bmimin) {
            this.bmimin = bmimin;
        }

        public void setBmr(double bmr) {
            this.bmr = bmr;
        }

        public void setBmrmax(double bmrmax) {
            this.bmrmax = bmrmax;
        }

        public void setBmrmin(double bmrmin) {
            this.bmrmin = bmrmin;
        }

        /**
         * Any long is accepted, including 0 or negative values.
         */
        public void setCreatedate(long createdate) {
            this.createdate = createdate;
        }

        public void setDatetimes(int datetimes) {
            this.datetimes = datetimes;
        }

        /**
         * A null or empty equipmentId is stored as given.
         */
        public void setEquipmentId(String equipmentId) {
            this.equipmentId = equipmentId;
        }

        public void setEtypethree(double etypethree) {
            this.etypethree = etypethree;
        }

        public void setFatcontrol(double fatcontrol) {
            this.fatcontrol = fatcontrol;
        }

        public void setFfmass(double ffmass) {
            this.ffmass = ffmass;
        }

        public void setFfmmax(double ffmmax) {
            this.ffmmax = ffmmax;
        }

        public void setFfmmin(double ffmmin) {
            this.ffmmin = ffmmin;
        }

        public void setFscore(double fscore) {
            this.fscore = fscore;
        }

        /**
         * Accepts any int; this class has no mapping from gender values to named codes.
         */
        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setGiid(int giid) {
            this.giid = giid;
        }

        public void setGymid(String gymid) {
            this.gymid = gymid;
        }

        public void setGymuserid(String gymuserid) {
            this.gymuserid = gymuserid;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public void setIlah(double ilah) {
            this.ilah = ilah;
        }

        public void setIlatw(double ilatw) {
            this.ilatw = ilatw;
        }

        public void setIllh(double illh) {
            this.illh = illh;
        }

        public void setIlltw(double illtw) {
            this.illtw = illtw;
        }

        public void setIrah(double irah) {
            this.irah = irah;
        }

        public void setIratw(double iratw) {
            this.iratw = iratw;
        }

        public void setIrlh(double irlh) {
            this.irlh = irlh;
        }

        public void setIrltw(double irltw) {
            this.irltw = irltw;
        }

        public void setIth(double ith) {
            this.ith = ith;
        }

        public void setIttw(double ittw) {
            this.ittw = ittw;
        }

        public void setLlarm(double llarm) {
            this.llarm = llarm;
        }

        public void setLlleg(double llleg) {
            this.llleg = llleg;
        }

        public void setLrarm(double lrarm) {
            this.lrarm = lrarm;
        }

        public void setLrleg(double lrleg) {
            this.lrleg = lrleg;
        }

        public void setLtrunk(double ltrunk) {
            this.ltrunk = ltrunk;
        }

        public void setMineral(double mineral) {
            this.mineral = mineral;
        }

        public void setMineralmax(double mineralmax) {
            this.mineralmax = mineralmax;
        }

        public void setMineralmin(double mineralmin) {
            this.mineralmin = mineralmin;
        }

        public void setMusclecontrol(double musclecontrol) {
            this.musclecontrol = musclecontrol;
        }

        /**
         * Stores any double, including values outside the pbfmin to pbfmax range.
         */
        public void setPbfat(double pbfat) {
            this.pbfat = pbfat;
        }

        public void setPbfmax(double pbfmax) {
            this.pbfmax = pbfmax;
        }

        public void setPbfmin(double pbfmin) {
            this.pbfmin = pbfmin;
        }

        public void setPbmr(double pbmr) {
            this.pbmr = pbmr;
        }

        public void setProtein(double protein) {
            this.protein = protein;
        }

        public void setProteinmax(double proteinmax) {
            this.proteinmax = proteinmax;
        }

        public void setProteinmin(double proteinmin) {
            this.proteinmin = proteinmin;
        }

        public void setPsflarm(double psflarm) {
            this.psflarm = psflarm;
        }

        public void setPsflleg(double psflleg) {
            this.psflleg = psflleg;
        }

        public void setPsfrarm(double psfrarm) {
            this.psfrarm = psfrarm;
        }

        public void setPsfrleg(double psfrleg) {
            this.psfrleg = psfrleg;
        }

        public void setPsftrunk(double psftrunk) {
            this.psftrunk = psftrunk;
        }

        public void setSllarm(double sllarm) {
            this.sllarm = sllarm;
        }

        public void setSllleg(double sllleg) {
            this.sllleg = sllleg;
        }

        public void setSlrarm(double slrarm) {
            this.slrarm = slrarm;
        }

        public void setSlrleg(double slrleg) {
            this.slrleg = slrleg;
        }

        public void setSltrunk(double sltrunk) {
            this.sltrunk = sltrunk;
        }

        public void setSmmass(double smmass) {
            this.smmass = smmass;
        }

        public void setSmmmax(double smmmax) {
            this.smmmax = smmmax;
        }

        public void setSmmmin(double smmmin) {
            this.smmmin = smmmin;
        }

        public void setSthygone(double sthygone) {
            this.sthygone = sthygone;
        }

        public void setSthygthree(double sthygthree) {
            this.sthygthree = sthygthree;
        }

        public void setSthygtwo(double sthygtwo) {
            this.sthygtwo = sthygtwo;
        }

        public void setTbwater(double tbwater) {
            this.tbwater = tbwater;
        }

        public void setTbwmax(double tbwmax) {
            this.tbwmax = tbwmax;
        }

        public void setTbwmin(double tbwmin) {
            this.tbwmin = tbwmin;
        }

        public void setUpdatedate(long updatedate) {
            this.updatedate = updatedate;
        }

        /**
         * Writes the field that getUserid, declared at the top of the class, reads back.
         */
        public void setUserid(int userid) {
            this.userid = userid;
        }

        public void setVflevel(double vflevel) {
            this.vflevel = vflevel;
        }

        /**
         * Changing weight does not update weightmax or weightmin, which keep their last set
         * values.
         */
        public void setWeight(double weight) {
            this.weight = weight;
        }

        public void setWeightmax(double weightmax) {
            this.weightmax = weightmax;
        }

        public void setWeightmin(double weightmin) {
            this.weightmin = weightmin;
        }

        public void setWhratio(double whratio) {
            this.whratio = whratio;
        }

        public void setWhrmax(double whrmax) {
            this.whrmax = whrmax;
        }

        public void setWhrmin(double whrmin) {
            this.whrmin = whrmin;
        }
    }
}
