/*
 * Shows one of two fixed agreement texts on a page with a toolbar. onCreate inflates the layout
 * and then calls init, which reads the integer extra "pos" from the launching intent to choose the
 * heading and the inline HTML body for the title view and the rich-text view. Those views are
 * reached through Kotlin synthetic properties, so init must run after setContentView. Selecting
 * the toolbar's home item closes the page.
 */
package com.telterix.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.telterix.R
import kotlinx.android.synthetic.main.activity_protocol.*

class ProtocolActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic references tool_protocol, tv_title and rich_protocol resolve against this
        // layout, so it has to be set before init touches them.
        setContentView(R.layout.activity_protocol)

        init()
    }

    // Configures the toolbar first and then fills the heading and body, reading its choice from
    // the intent that started the activity.
    private fun init() {
        // The toolbar title is blanked before it becomes the action bar, so tv_title is meant to
        // be the visible heading.
        tool_protocol.title = ""
        // Once the toolbar is the support action bar, a press on its home item reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(tool_protocol)

        // If the extra is missing, the default of 0 selects the service agreement. Only 0 and 1
        // have branches: pos=1 gives the recharge agreement, while pos=2 or -1 matches nothing and
        // leaves both views as the layout defines them.
        when (intent.getIntExtra("pos", 0)) {
            0 -> {//服务协议
                tv_title.text = getString(R.string.protocol_service)
                rich_protocol.setRichText(" <div style=\"padding:15px;\">\n" +
                        "        <p>示例市鲜农通网络服务有限公司（以下简称鲜农通）依据以下条件和条款为您提供所享有的服务，请仔细阅读并遵守。\u00a0</p>\n" +
                        "        <p>欢迎阅读鲜农通服务条款协议(下称“本协议”)。本协议阐述之条款和条件适用于您使用鲜农通app及关联产品所提供的各种工具和平台提供的所有服务。</p>\n" +
                        "\n" +
                        "        <h4>一、接受条款\u00a0</h4>\n" +
                        "        <p>1、本协议内容包括协议正文及所有鲜农通已经发布或将来可能发布的各类规则。所有规则为协议不可分割的一部分，与协议正文具有同等法律效力。</p>\n" +
                        "        <p>2、以任何方式进入鲜农通并使用服务即表示您已充分阅读、理解并同意接受本协议以及鲜农通的一切“条款”， 不得以未仔细阅读为由进行抗辩。</p>\n" +
                        "        <p>3、鲜农通有权根据业务需要酌情修订“条款”，并以网站公告的形式进行更新，不再单独通知予您。如您继续使用“服务”，则视为已接受经修订的“条款”；如您不同意相关修订，请您立即停止使用“服务”。当您与鲜农通发生争议时，应以最新的“条款”为准。</p>\n" +
                        "\n" +
                        "        <h4>二、注册须知</h4>\n" +
                        "        <p>1、使用鲜农通服务的用户必须是具备完全民事权利能力和与所从事的民事行为相适应的行为能力的自然人、法人或其他组织。</p>\n" +
                        "        <p>2、在鲜农通填写的任何信息不得侵犯或涉嫌侵犯他人合法权益。如设置的信息涉嫌侵犯他人合法权益，鲜农通进行相应处理，直至终止向您提供服务。</p>\n" +
                        "        <p>3、完成注册可以直接成为卖家（供货商）或买家（采购商），但发布供货/采购需求必须支付一定费用；入驻加盟可以获取一定收益，但提现需要先完成个人/企业实名认证。</p>\n" +
                        "        <p>4、账户安全:您须自行负责对您的登陆账号、支付账号信息、密码等信息保密，且须对该登录名和密码下发生的所有活动担责任。</p>\n" +
                        "\n" +
                        "        <h4>三、服务使用规则\u00a0</h4>\n" +
                        "        <p>1、关于信息\u00a0</p>\n" +
                        "        <p>鲜农通不对产品描述的准确性或内容负责。您保证发布的资料信息不会违反任何法律、法规、条例、规章，不侵害任何第三者的权益，并且不含有鲜农通认为应禁止或限制发布的信息。</p>\n" +
                        "        <p>2、交易规则\u00a0</p>\n" +
                        "        <p>不得操纵交易或使用任何装置、软件或例行程序干扰交易系统。如鲜农通发现任何破坏交易规则的行为，有权根据情节轻重对会员予以帐号限权直至帐号关闭等处罚。</p>\n" +
                        "        <p>3、关于处理交易争议\u00a0</p>\n" +
                        "        <p>3.1.鲜农通不涉及买卖双方因交易而产生的买卖纠纷及法律纠纷，不会牵涉交易过程。倘若您与平台上的其他供应商、采购商或为鲜农通提供支持服务的其他第三方供应商发生争议，您免除鲜农通(及鲜农通代理加盟人员和雇员)在因该等争议而引起的，或在任何方面与该等争议有关的不同种类和性质的任何(实际和后果性的)权利主张、要求和损害赔偿等方面的责任。</p>\n" +
                        "        <p>3.2.买卖双方在交易履行过程中产生交易争议，双方自行协商解决，若双方无法协商或协商不能达成一致意见，一方或双方可申请提交鲜农通进行斡旋处理。因鲜农通非司法机构，对证据的鉴别能力及对纠纷的处理能力有限，故不对争议处理结果承担任何责任。</p>\n" +
                        "        <p>3.3.鲜农通有权受理并调解您与其他用户因交易或利益产生的争议，同时有权单方面独立判断其他会员对您的投诉及(或)索偿是否成立，若鲜农通判断投诉（或）索偿成立，有权终止您在鲜农通的一切账号和关联服务，同时鲜农通有权扣减您交纳的会员费、其他服务费及保证金（如有），鲜农通保留追究法律责任的权利。</p>\n" +
                        "        <p>4、其他服务\u00a0</p>\n" +
                        "        <p>关于鲜农通提供的农业行情、政策、展会服务等资讯信息或其他相关广告，以及对用户推送买家或卖家信息、精准营销，鲜农通不对以上信息真实性、准确性、及时性、全面性负责及由此带来的损失不承担任何责任。</p>\n" +
                        "        <p>5、违反规则的后果\u00a0</p>\n" +
                        "        <p>5.1您注册平台用户时，填写的所有资料是真实有效的，平台不对您的合法信息承担任何法律责任。</p>\n" +
                        "        <p>5.2如您利用平台涉嫌违法行为且对平台的任意第三方造成损害的，您均应当以自己的名义独立承担所有的法律责任，鲜农通不承担任何责任。</p>\n" +
                        "        <p>5.3在不限制其他补救措施的前提下，发生下述任一情况，鲜农通立即发出警告，采取暂时中止、永久中止或终结您的账号使用资格，删除您在平台上的产品信息：</p>\n" +
                        "        <p>(i)您违反本协议；</p>\n" +
                        "        <p>(ii)无法核实或鉴定您向鲜农通提供的任何资料；</p>\n" +
                        "        <p>(iii)您从事涉嫌诈骗活动，平台随时终止您的账户。</p>\n" +
                        "        <p>5.4如您被平台用户投诉，涉及到违法或违反本协议的行为，平台将第一时间告知您，您必须于3个工作日内提交举证资料，如未提供平台有权公布您的违法行为及部分用户信息并做出处罚（包括但不限于限权、商品下架、用户违法信息曝光、终止服务等）。</p>\n" +
                        "\n" +
                        "        <h4>四、鲜农通平台服务和地位</h4>\n" +
                        "        <p>1、通过鲜农通提供的平台服务，您可在鲜农通app上发布交易信息、查询商品和服务信息、达成交易意向、参加鲜农通组织的活动、使用其它信息服务及部分商家在线交易服务。</p>\n" +
                        "        <p>2、鲜农通仅提供交易平台，不参与交易过程，交易风险由买卖双方自行承担，您须谨慎交易。同时，鲜农通不涉及买卖双方因交易而产生的法律关系及法律纠纷，不会且不能牵涉进交易各方的交易当中。敬请注意，鲜农通不能控制或保证商贸信息的真实性、合法性、准确性，亦不能控制或保证交易所涉及的物品的质量、安全或合法性，以及相关交易各方履行在贸易协议项下的各项义务的能力。鲜农通不能也不会控制交易各方能否履行协议义务。此外，您应注意到，与以欺诈手段行事的人进行交易的风险是客观存在的。鲜农通希望您在使用鲜农通app时，小心谨慎并运用常识。</p>\n" +
                        "    </div>")
            }
            // Same pattern as the service branch, with a different string resource for the heading
            // and a different body.
            1 -> {//充值协议
                tv_title.text = getString(R.string.protocol_recharge)
                // This fragment uses the same div, h4 and p structure as the service text. Its
                // style is written "padding: 15px", which differs from the other branch only by a
                // space.
                rich_protocol.setRichText(" <div style=\"padding: 15px;\">\n" +
                        "        <p>尊敬的用户，为保障您的合法权益，请您在充值前仔细阅读本《充值协议》(“本协议”)以了解“鲜农通”软件的充值及余额使用规则并避免产生任何误解。当您点击“充值”按钮，即视为您已阅读、理解本协议，并同意按照本协议约定的规则进行充值或使用账户果币。</p>\n" +
                        "        <h4>一、定义</h4>\n" +
                        "        <p>果币是支付鲜农通平台上发布/置顶需求的预付费凭证，只可用于支付鲜农通平台上提供的服务。果币和人民币的兑换比例是1:1。果币充值就是用人民币购买果币。</p>\n" +
                        "        <h4>二、账户果币有效期</h4>\n" +
                        "        <p>用户账户果币的有效期为自充值之日起至使用完毕为止。 </p>\n" +
                        "        <h4>三、账户果币的使用规则</h4>\n" +
                        "        <p>账户果币仅可用于支付发布需求、置顶需求等费用，不可用于支付加盟费用、转移或转赠; </p>\n" +
                        "        <h4>四、保证与承诺 </h4>\n" +
                        "        <p>您完全理解并同意，一旦发现您的用户帐号存在任何利用前述规则从事作弊行为以获取不正当经济利益的情形，鲜农通有权冻结或关闭您的用户账号以及任何其他与作弊行为相关的用户帐号、追回因作弊行为取得的所有不正当的经济利益，并且鲜农通保留停止向您提供服务以及根据作弊行为的严重程度进一步追究法律责任的权利。</p>\n" +
                        "        <h4>五、特别说明</h4>\n" +
                        "        <p>您完全理解并同意，鲜农通有权随时修改本协议内容，届时将通过在官网或“鲜农通”软件上公布修改后的协议，该公布将被视为鲜农通已通知用户；同时， 鲜农通也可通过其他适当方式通知用户。如果您选择继续充值即表示您同意并接受修改后的协议并受其约束；如果您不同意我们对本协议的修改，请立即放弃充值或停止使用本服务。</p>\n" +
                        "        <p>在适用法律法规允许的范围内，本协议下充值、返利及账户果币的使用规则的最终解释权归鲜农通所有。</p>\n" +
                        "    </div>")
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item finishes the activity. There is no call to super, so no other item is
        // passed on to the superclass.
        if (android.R.id.home == item.itemId)
            finish()

        // True is returned for every item, home or not, which marks each selection as handled
        // here.
        return true
    }

}
