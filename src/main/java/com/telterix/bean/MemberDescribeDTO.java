/*
 * Holds one description for each of the gold, platinum and diamond tiers, each a nested
 * MemberDescribeItemDTO of three strings; any tier left unset stays null.
 */
package com.telterix.bean;

public class MemberDescribeDTO {

    private MemberDescribeItemDTO gold;
    private MemberDescribeItemDTO platinum;
    private MemberDescribeItemDTO diamond;

    public MemberDescribeItemDTO getGold() {
        return gold;
    }

    public void setGold(MemberDescribeItemDTO gold) {
        this.gold = gold;
    }

    public MemberDescribeItemDTO getPlatinum() {
        return platinum;
    }

    public void setPlatinum(MemberDescribeItemDTO platinum) {
        this.platinum = platinum;
    }

    public MemberDescribeItemDTO getDiamond() {
        return diamond;
    }

    public void setDiamond(MemberDescribeItemDTO diamond) {
        this.diamond = diamond;
    }

    /**
     * Static, so it can be created on its own without an enclosing MemberDescribeDTO instance.
     */
    public static class MemberDescribeItemDTO {

        /**
         * name : string
         * requirement : string
         * explaination : string
         */

        private String name;
        private String requirement;
        /**
         * The spelling explaination matches the key listed above and the getter and setter names,
         * which together form the property name. Renaming any one of them changes that name.
         */
        private String explaination;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRequirement() {
            return requirement;
        }

        public void setRequirement(String requirement) {
            this.requirement = requirement;
        }

        public String getExplaination() {
            return explaination;
        }

        public void setExplaination(String explaination) {
            this.explaination = explaination;
        }
    }
}
